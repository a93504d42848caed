/*
 * Refreshes the recycler view inside the given view through WidgetScrollAdapter's item-based
 * notify; other adapter types are left alone.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View

internal object PageFragmentNotifyUpdate: Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        // The view must contain my_recycler_view, since its adapter is read without a null check.
        val recyclerView = v.findViewById<RecyclerView>(R.id.my_recycler_view)
        val adapter = recyclerView.adapter

        // Notify that pieces of it has changed
        if (adapter is WidgetScrollAdapter) {
            adapter.itemBasedNotifyDataSetChanged()
        }
    }
}
