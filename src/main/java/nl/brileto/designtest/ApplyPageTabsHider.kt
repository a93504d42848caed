/*
 * Page callback that hides the tab strip inside the given view and ignores the activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.design.widget.TabLayout
import android.view.View

object ApplyPageTabsHider : (Activity, View?) -> Unit {

    override fun invoke(activity: Activity, v: View?) {
        // A null view throws here.
        v!!.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
    }
}
