/*
 * While a main activity's recycler view scrolls, reports a scroll position to the fragment's menu
 * controller; other activities report nothing.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerScrollListener(private val applier: RecyclerContentApplier, private val activity: Activity, private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        if (activity is MainActivity) {
            // keep track of top
            val item = layoutManager.findFirstVisibleItemPosition()
            // For first-visible position 0 or below, the value is minus that view's top, so a top
            // of -35 reports 35; if the view is missing, or a later item is first, 200 is
            // reported.
            val top = if (item <= 0) {
                val lview: View? = layoutManager.findViewByPosition(item)
                if (lview != null) -lview.top else 200
            } else {
                200
            }
            applier.fragment.menuController?.setScrollY(top)
        }

    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
