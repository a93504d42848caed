package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.structure.Link

/**
 * Click handler that puts the menu bar into search mode and sends link taps through a search
 * interceptor.
 */
class PageFragmentHandleSearch(val fragment: PageFragment, val link: Link): Function2<Activity, View, Unit> {
    override fun invoke(act: Activity, it: View) {
        if (act is MainActivity) {
            val old: MenuControllerData? = fragment.menuController?.current
            // Both callbacks exist only when there is a current menu state; without one the menu
            // is left as is.
            val callbackWhenOpened: AlmanCallback<String>? = if (old != null) SearchQueryCallback(this, fragment) else null
            val callbackWhenClosed: AlmanCallback<View>? = if (old != null) ClearQueryAndBack(this, act) else null
            if (old != null) {
                // The copy keeps the rest of the old state, but clears the menu items and the
                // search button so only the search callbacks react.
                val new = old.copy(searchAutoFocus = true, searchHint = act.getString(R.string.app_search),
                        pageMode = "search", searchQueryCallbackHolder = callbackWhenOpened, backCallback = callbackWhenClosed,
                        searchButtonClick = null, menuItems = emptyList())
                fragment.menuController?.update(new)
            }

            // Also go for background color :/
            fragment.setLinkInterceptor(SearchKeyboardHider(act))
            // Skipped when no page has been loaded yet.
            fragment.option_page?.let { fragment.setBackground(it) }
        }
    }
}
