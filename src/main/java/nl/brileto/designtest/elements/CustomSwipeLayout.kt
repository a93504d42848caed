/*
 * A SwipeLayout that keeps at most one listener added through setSwipeListener, removing the one
 * it last added before adding the new one.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet

import com.daimajia.swipe.SwipeLayout

class CustomSwipeLayout(context: Context, attr: AttributeSet) : SwipeLayout(context, attr) {

    var prev: SwipeListener? = null
    fun setSwipeListener(s: SwipeListener) {
        if (prev != null) {
            System.out.println("self broadcast duplicate listenenr")
            removeSwipeListener(prev)
            prev = null
        }
        addSwipeListener(s)
        prev = s
    }
}
