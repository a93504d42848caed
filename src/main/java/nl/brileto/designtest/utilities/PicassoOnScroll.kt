/*
 * Pauses Picasso requests tagged with TAG while a RecyclerView is being dragged and resumes them
 * when scrolling stops, or SETTLING_DELAY (500 ms) after a fling starts settling. One Picasso
 * instance is shared through the companion object, and the first listener constructed creates it
 * from the application context.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.squareup.picasso.Picasso

class PicassoOnScroll(context: Context) : RecyclerView.OnScrollListener() {
    private var mSettlingResumeRunnable: Runnable? = null


    init {
        if (sPicasso == null) {
            sPicasso = Picasso.with(context.getApplicationContext())
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Cancels a pending settling resume, since idle already resumes the requests.
            recyclerView!!.removeCallbacks(mSettlingResumeRunnable)
            sPicasso!!.resumeTag(TAG)
        } else if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            mSettlingResumeRunnable = Runnable { sPicasso!!.resumeTag(TAG) }
            // While a fling settles, requests stay paused for 500 ms and then resume even if the
            // list is still moving.
            recyclerView!!.postDelayed(mSettlingResumeRunnable, SETTLING_DELAY.toLong())
        } else {
            // Every other state, in practice dragging, pauses the tagged requests.
            recyclerView!!.removeCallbacks(mSettlingResumeRunnable)
            sPicasso!!.pauseTag(TAG)
        }
    }

    companion object {
        internal var sPicasso: Picasso? = null
            private set
        var TAG = "WICKED"
            private set
        private var SETTLING_DELAY = 500
    }
}
