// Stand-in for eu.davidea.fastscroller.FastScroller (FlexibleAdapter 5.0.0-rc; only an AndroidX
// build is served): a thin bar beside a RecyclerView whose handle follows the list's scroll
// position; touching or dragging along the bar scrolls the list to the same place.
package eu.davidea.fastscroller

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws the handle as a flat rectangle placed by scroll offset over range, and a touch at a
 * fraction of the height jumps to the same fraction of positions (with 101 items, half height
 * gives 50); unlike the library, it never shows a bubble beside the handle.
 */
class FastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var recyclerView: RecyclerView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val handleWidth = 6 * resources.displayMetrics.density
    private val handleHeight = 48 * resources.displayMetrics.density

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        invalidate()
    }

    fun setHandleColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /** How far down the list is scrolled, from 0 to 1. */
    private fun scrollFraction(): Float {
        val rv = recyclerView ?: return 0f
        val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
        return if (range > 0) (rv.computeVerticalScrollOffset().toFloat() / range).coerceIn(0f, 1f) else 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rv = recyclerView ?: return
        if (rv.computeVerticalScrollRange() <= rv.computeVerticalScrollExtent()) return
        val top = scrollFraction() * (height - handleHeight)
        canvas.drawRect(width - handleWidth, top, width.toFloat(), top + handleHeight, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rv = recyclerView ?: return false
        val count = rv.adapter?.itemCount ?: 0
        if (count == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN && event.x < width - 4 * handleWidth) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                val fraction = (event.y / height.coerceAtLeast(1)).coerceIn(0f, 1f)
                rv.scrollToPosition(Math.round(fraction * (count - 1)))
                invalidate()
            }
        }
        return true
    }
}
