/*
 * Adds a tab titled from the page tab to the view's tab layout, then queues the tab's link with
 * Async.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.design.widget.TabLayout
import android.view.View

import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.PageTab

class PageTabAction(private val pageTab: PageTab) : (Activity, View?) -> Unit {

    override fun invoke(activity: Activity, view: View?) {
        // A null view throws before any tab is added.
        val tab = view!!.findViewById<TabLayout>(R.id.tabs).newTab()
        tab.text = pageTab.title
        view.findViewById<TabLayout>(R.id.tabs).addTab(tab)
        Async.addItem(pageTab.link)
    }
}
