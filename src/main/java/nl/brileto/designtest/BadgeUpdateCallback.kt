/*
 * Shows the page's badge on the main activity's currently selected tab, at most once per page.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.structure.Page

class BadgeUpdateCallback(private val page: Page): (Activity, View?) -> Unit {

    override fun invoke(activity: Activity, v: View?) {
        if (activity is MainActivity && !page.badge_is_set) {
            // The flag is set first, so later calls skip.
            page.badge_is_set = true
            val currentId = activity.tabManager.getCurrentTabIndex()
            activity.setTabBadge(currentId, page.badge )
        }
    }
}
