/*
 * Applies a loaded page to its fragment: hides the loader, stores and applies the page, refreshes
 * tabs and header when the response has tabs, opens a popup if requested, then continues the link
 * sequence one second later through PageFragmentLoadPageHandleSuccessRunnable.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

class PageFragmentLoadPageHandleSuccess(
        val fragment: PageFragment,
        val resultPage: Page,
        val response: JSONObject) : Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        fragment.showLoader(false)

        fragment.option_page = resultPage
        fragment.applyPage(resultPage)

        // Check if has tabs
        if (response.has("tabs") && a is MainActivity) {
            val retrieved = a.authenticationResult
            // Tabs are only replaced when the activity already has an authentication result, yet
            // the header is set whenever tabs are present.
            if (retrieved != null) {
                val tabs = response.getJSONObjectArray("tabs").map { TabDescription(it) }
                retrieved.tabs = tabs
                a.setTabs(retrieved)
            }
            fragment.setHeader(resultPage, a)
        }

        // The fragment must have arguments or this throws; a missing is_popup key counts as false.
        val isPopUp: Boolean = fragment.arguments!!.getBoolean("is_popup", false)

        if (isPopUp) if (a is MainActivity) a.openPopup() else {
            AlmaLog.d("Popup but no main activity")
        }

        // Continue the link sequence after a short delay
        v.postDelayed(PageFragmentLoadPageHandleSuccessRunnable(this, a), 1000)
    }
}
