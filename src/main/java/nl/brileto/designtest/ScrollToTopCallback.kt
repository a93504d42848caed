package nl.brileto.designtest

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ScrollView

/**
 * Scrolls both the list and the single layout back to the top.
 */
object ScrollToTopCallback : (Activity, View) -> Unit {

    override fun invoke(activity: Activity, v: View) {
        v.findViewById<RecyclerView>(R.id.my_recycler_view)?.smoothScrollToPosition(0)
        v.findViewById<ScrollView>(R.id.list_single_holder)?.smoothScrollTo(0, 0)
    }
}
