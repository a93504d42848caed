/*
 * Redraw request for one widget: finds the recycler view inside the stored view, tells its
 * adapter, if any, that the item at index changed, then logs the index.
 */
package nl.brileto.designtest

import android.support.v7.widget.RecyclerView
import android.view.View

import nl.brileto.designtest.utilities.AlmaLog

class RecyclerRedrawAction(private val index: Int, private val view: View): () -> Unit {

    override fun invoke() {
        val mAdapter: RecyclerView =  view.findViewById<RecyclerView>(R.id.my_recycler_view)
        mAdapter.adapter?.notifyItemChanged(index);
        AlmaLog.d("invalidate "+index)
    }
}
