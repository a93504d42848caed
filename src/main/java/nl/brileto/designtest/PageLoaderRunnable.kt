/*
 * Sets both swipe layouts' refreshing flag from the fragment's last_loader_state as read when run,
 * so a delayed run uses the state current at that time.
 */
package nl.brileto.designtest

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

class PageLoaderRunnable(private val loader: PageLoaderAction, private val view: View): Runnable {
    override fun run() {
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = loader.fragment.last_loader_state
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).isRefreshing = loader.fragment.last_loader_state
    }
}
