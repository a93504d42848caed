/*
 * Redraw request for one main-content widget: finds the single-list view in the applier's view,
 * asks it to refresh the item at index, and logs it.
 */
package nl.brileto.designtest

import android.app.Activity

import nl.brileto.designtest.utilities.AlmaLog

class WidgetRedrawAction(private val index: Int, private val applier: MainContentApplier, private val activity: Activity): () -> Unit {

    override fun invoke() {
        val mAdapter: LightPageFragment =  applier.view.findViewById<LightPageFragment>(R.id.list_single)
        mAdapter.notifyItemChanged(activity, index)
        AlmaLog.d("invalidate "+index)
    }
}
