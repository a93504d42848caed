/*
 * Syncs the page's refresh spinners with the fragment's last loader state, either at once or, when
 * visible is true, one second later via the swipe_layout view.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

class PageLoaderAction (
        val fragment: PageFragment,
        private val visible: Boolean): ( Activity, View ) -> Unit{
    override fun invoke(a: Activity, v: View) {
        val runnable = PageLoaderRunnable(this, v)
        if (visible) {
            v.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).postDelayed(
                    runnable,
                    1000)
        } else {
            runnable.run()
        }
    }

}
