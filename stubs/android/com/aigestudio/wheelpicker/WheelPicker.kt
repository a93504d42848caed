// Stand-in for com.aigestudio.wheelpicker.WheelPicker (WheelPicker, not served): a View showing
// its data as a vertical wheel with the selected item in the middle. Dragging or flinging turns
// it; it settles on the nearest item and tells the listeners. getClosestCurrentPosition() is the
// item nearest the middle at this moment, also while the wheel still turns.
package com.aigestudio.wheelpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.Scroller

class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int)
    }

    interface OnWheelChangeListener {
        /** [offset]: how far (px) the wheel is turned from its first item. */
        fun onWheelScrolled(offset: Int)
        fun onWheelSelected(position: Int)
        /** [state]: SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SCROLLING. */
        fun onWheelScrollStateChanged(state: Int)
    }

    private var data: List<*> = emptyList<Any>()
    private var itemSelectedListener: OnItemSelectedListener? = null
    private var wheelChangeListener: OnWheelChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val itemHeight = (paint.textSize * 2).toInt()
    private val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null
    private var lastY = 0f
    private var offset = 0
    private var state = SCROLL_STATE_IDLE
    private var selectedPosition = 0

    fun setData(data: List<*>) {
        this.data = data
        scroller.forceFinished(true)
        setSelectedItemPosition(selectedPosition.coerceIn(0, maxOf(data.size - 1, 0)))
        requestLayout()
    }

    fun setSelectedItemPosition(position: Int) {
        scroller.forceFinished(true)
        selectedPosition = position.coerceIn(0, maxOf(data.size - 1, 0))
        offset = selectedPosition * itemHeight
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        itemSelectedListener = listener
    }

    fun setOnWheelChangeListener(listener: OnWheelChangeListener) {
        wheelChangeListener = listener
    }

    fun getClosestCurrentPosition(): Int =
        if (data.isEmpty()) 0 else Math.round(offset.toFloat() / itemHeight).coerceIn(0, data.size - 1)

    private val maxOffset: Int
        get() = maxOf(data.size - 1, 0) * itemHeight

    private fun setState(newState: Int) {
        if (state != newState) {
            state = newState
            wheelChangeListener?.onWheelScrollStateChanged(newState)
        }
    }

    private fun scrollTo(newOffset: Int) {
        if (newOffset != offset) {
            offset = newOffset
            wheelChangeListener?.onWheelScrolled(offset)
            invalidate()
        }
    }

    private fun settle() {
        val target = getClosestCurrentPosition() * itemHeight
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 200)
            setState(SCROLL_STATE_SCROLLING)
            invalidate()
        } else {
            setState(SCROLL_STATE_IDLE)
            val position = getClosestCurrentPosition()
            selectedPosition = position
            if (data.isNotEmpty()) {
                wheelChangeListener?.onWheelSelected(position)
                itemSelectedListener?.onItemSelected(this, data[position], position)
            }
        }
    }

    override fun computeScroll() {
        if (state != SCROLL_STATE_SCROLLING) return
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currY.coerceIn(0, maxOffset))
            postInvalidateOnAnimation()
        } else {
            settle()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || data.isEmpty()) return false
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                scroller.forceFinished(true)
                lastY = event.y
                setState(SCROLL_STATE_DRAGGING)
            }
            MotionEvent.ACTION_MOVE -> {
                scrollTo((offset - (event.y - lastY)).toInt().coerceIn(0, maxOffset))
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val velocity = tracker.yVelocity.toInt()
                tracker.recycle()
                velocityTracker = null
                scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset)
                val end = Math.round(scroller.finalY.toFloat() / itemHeight) * itemHeight
                scroller.forceFinished(true)
                scroller.startScroll(0, offset, 0, end.coerceIn(0, maxOffset) - offset, 300)
                setState(SCROLL_STATE_SCROLLING)
                invalidate()
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = data.map { paint.measureText(it.toString()) }.maxOrNull() ?: 0f
        val width = textWidth.toInt() + paddingLeft + paddingRight + itemHeight
        val height = itemHeight * VISIBLE_ITEMS + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val textOffset = -(paint.descent() + paint.ascent()) / 2f
        val closest = getClosestCurrentPosition()
        for (i in (closest - VISIBLE_ITEMS / 2 - 1)..(closest + VISIBLE_ITEMS / 2 + 1)) {
            if (i < 0 || i >= data.size) continue
            val y = centerY + i * itemHeight - offset
            paint.color = if (i == closest) Color.BLACK else Color.GRAY
            canvas.drawText(data[i].toString(), centerX, y + textOffset, paint)
        }
        paint.color = Color.LTGRAY
        canvas.drawLine(paddingLeft.toFloat(), centerY - itemHeight / 2f, (width - paddingRight).toFloat(), centerY - itemHeight / 2f, paint)
        canvas.drawLine(paddingLeft.toFloat(), centerY + itemHeight / 2f, (width - paddingRight).toFloat(), centerY + itemHeight / 2f, paint)
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        const val SCROLL_STATE_SCROLLING = 2
        private const val VISIBLE_ITEMS = 7
    }
}
