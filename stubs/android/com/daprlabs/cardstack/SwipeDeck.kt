// Stand-in for com.daprlabs.cardstack.SwipeDeck (cardstack, not served): a FrameLayout showing the
// adapter's cards as a stack, the card at the current position on top. The top card is swiped
// away by dragging it sideways or by swipeTopCardLeft/Right; the callback hears which card went
// which way, and cardsDepleted once no card is left.
package com.daprlabs.cardstack

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Adapter
import android.widget.FrameLayout

class SwipeDeck(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SwipeEventCallback {
        fun cardSwipedLeft(position: Int)
        fun cardSwipedRight(position: Int)
        fun cardsDepleted()
        fun cardActionDown()
        fun cardActionUp()
    }

    private var adapter: Adapter? = null
    private var callback: SwipeEventCallback? = null
    /** Adapter position of the top card. */
    private var position = 0
    private var topCard: View? = null
    private var swiping = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    private val observer = object : DataSetObserver() {
        override fun onChanged() = renderCards()
        override fun onInvalidated() = renderCards()
    }

    fun setAdapter(adapter: Adapter) {
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        renderCards()
    }

    fun setSelection(position: Int) {
        this.position = position
        renderCards()
    }

    fun setEventCallback(callback: SwipeEventCallback) {
        this.callback = callback
    }

    fun swipeTopCardLeft(duration: Int) = swipeTopCard(-1, duration.toLong())

    fun swipeTopCardRight(duration: Int) = swipeTopCard(1, duration.toLong())

    private fun renderCards() {
        if (swiping) return
        removeAllViews()
        topCard = null
        val adapter = adapter ?: return
        val last = minOf(position + VISIBLE_CARDS, adapter.count) - 1
        for (i in last downTo position) {
            val card = adapter.getView(i, null, this)
            val depth = i - position
            card.scaleX = 1f - depth * 0.05f
            card.scaleY = 1f - depth * 0.05f
            card.translationY = depth * 8 * resources.displayMetrics.density
            addView(card)
            if (depth == 0) topCard = card
        }
    }

    private fun swipeTopCard(direction: Int, duration: Long) {
        val card = topCard ?: return
        if (swiping) return
        swiping = true
        val distance = (if (width > 0) width else card.width.coerceAtLeast(1)) * 1.5f
        card.animate().translationX(direction * distance).rotation(direction * 30f).setDuration(duration)
            .withEndAction { finishSwipe(direction) }.start()
    }

    private fun finishSwipe(direction: Int) {
        swiping = false
        val swiped = position
        position++
        if (direction < 0) callback?.cardSwipedLeft(swiped) else callback?.cardSwipedRight(swiped)
        renderCards()
        if (position >= (adapter?.count ?: 0)) callback?.cardsDepleted()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (topCard != null) callback?.cardActionDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (topCard != null) callback?.cardActionUp()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (topCard != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val card = topCard ?: return false
        if (swiping) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    card.translationX = dx
                    card.rotation = dx / width.coerceAtLeast(1) * 15f
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    val dx = card.translationX
                    if (Math.abs(dx) > width / 3f) {
                        swipeTopCard(if (dx < 0) -1 else 1, 200)
                    } else {
                        card.animate().translationX(0f).rotation(0f).setDuration(200).start()
                    }
                }
            }
        }
        return true
    }

    companion object {
        private const val VISIBLE_CARDS = 3
    }
}
