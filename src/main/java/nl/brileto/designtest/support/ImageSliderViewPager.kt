/*
 * Extends the support ViewPager so that an IllegalArgumentException thrown while handling or
 * intercepting a touch event is logged and swallowed instead of propagating.
 */
package nl.brileto.designtest.support

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

class ImageSliderViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * On failure, returning false reports the event as not handled by this pager.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on touch event of the view pager of the image gallery", e)
            false
        }

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on intercept touch event of the view pager of the image gallery", e)
            false
        }

    }

}
