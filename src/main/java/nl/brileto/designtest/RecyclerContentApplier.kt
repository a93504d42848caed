/*
 * Shows a fragment's widgets in a recycler view. Each widget's redraw request is first bound to a
 * RecyclerRedrawAction for its index. The layout manager, scroll listeners and adapter are set up
 * only when the recycler has no adapter yet, so later calls just refresh the adapter with the
 * current items. The page flags can then jump to the top at once or scroll to the bottom after a
 * delay.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.PicassoOnScroll

class RecyclerContentApplier(val fragment: PageFragment, val recyclerView: RecyclerView, val page: Page): (Activity,View?) -> Unit {

    override fun invoke(activity: Activity, v: View?) {
        val mAdapter = recyclerView.getAdapter();

        fragment.items.forEachIndexed { i, widget ->
            widget.request_redraw = RecyclerRedrawAction(i, v!!)
        }

        if(mAdapter == null) {


            recyclerView.setHasFixedSize(true)
            // Clearing first keeps repeated setup from stacking listeners.
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(PicassoOnScroll(activity));

            // use a linear layout manager
            val mLayoutManager: LinearLayoutManager = LinearLayoutManager(activity);

            mLayoutManager.setSmoothScrollbarEnabled(true);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addOnScrollListener(RecyclerScrollListener(this, activity, mLayoutManager));

            // Reuses an adapter the fragment already holds instead of building a new one.
            fragment.adapter ?: run {
                fragment.adapter = WidgetScrollAdapter(fragment.items, activity, v!!.findViewById(R.id.my_recycler_view))
            }

            recyclerView.swapAdapter(fragment.adapter, true);
        }


        fragment.adapter?.update(fragment.items)

        if (page.scroll_to_top) {
            v!!.findViewById<RecyclerView>(R.id.my_recycler_view).scrollToPosition(0)
        }
        if (page.scroll_to_bottom) {
            // Runs ScrollToBottomTask 500 ms later on the recycler's message queue.
            recyclerView.postDelayed(ScrollToBottomTask(this), 500);
        }

    }
}
