package nl.brileto.designtest.support

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A LinkMovementMethod that first offers a tapped link's URL to the OnLinkClick. When that returns
 * true the tap is handled; otherwise, or without one, the link opens as usual.
 */
class CustomLinkMovementMethod : LinkMovementMethod() {

    interface OnLinkClick {
        fun onClick(link: String): Boolean
    }

    private var onLinkClick: OnLinkClick? = null

    fun setOnLinkClick(onLinkClick: OnLinkClick) {
        this.onLinkClick = onLinkClick
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            if (link != null && onLinkClick?.onClick(link.url) == true) {
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
