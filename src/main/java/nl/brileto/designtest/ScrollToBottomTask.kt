/*
 * Smoothly scrolls the applier's recycler view toward the adapter's item count, or to 0 with no
 * adapter, and logs any exception instead of throwing.
 */
package nl.brileto.designtest

import nl.brileto.designtest.utilities.AlmaLog

class ScrollToBottomTask(private val applier: RecyclerContentApplier): Runnable {

    override fun run() {
        try {
            val view = applier.recyclerView
            view.smoothScrollToPosition(applier.fragment.adapter?.itemCount ?: 0)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }
}
