package nl.brileto.designtest

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function2
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.structure.Link

/**
 * Click handler that puts the menu bar into search mode and sends link taps through a search
 * interceptor.
 */
class PageFragmentHandleSearch(private val fragment: PageFragment, private val link: Link): Function2<Activity, View, Unit> {
    override fun invoke(act: Activity, it: View) {
        if (act is MainActivity) {
            val old: MenuControllerData? = fragment.menuController?.current
            // Both callbacks exist only when there is a current menu state; without one the menu
            // is left as is.
            val callbackWhenOpened: AlmanCallback? = if (old != null) PageFragmentHandleSearchUpdate1(this, act) else null
            val callbackWhenClosed: AlmanCallback? = if (old != null) PageFragmentHandleSearchUpdate2(this, fragment) else null
            if (old != null) {
                // The copy keeps the rest of the old state, but clears the menu items and onSearch
                // so only the search callbacks react.
                val new = old.copy(search = true, searchHint = act.getString(R.string.app_search),
                        searchType = "search", searchCallback = callbackWhenOpened, closeAndRestoreCallback = callbackWhenClosed,
                        onSearch = null, menuItems = emptyList())
                fragment.menuController?.update(new)
            }

            // Also go for background color :/
            fragment.linkInterceptor = PageFragmentHandleSearchLink1(act) as AlmanCallbackWithReturn
            // Skipped when no page has been loaded yet.
            fragment.option_page?.let { fragment.setBackground(it) }
        }
    }
}
