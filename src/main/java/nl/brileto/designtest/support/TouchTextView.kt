package nl.brileto.designtest.support

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Makes the links of a TextView tappable without a movement method, so the text neither scrolls
 * nor takes focus: a touch on a link is taken, and lifting it there opens the link. Touches
 * elsewhere are left to the view.
 */
class TouchTextView(private val spannable: Spanned) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val widget = v as TextView
        val layout = widget.layout ?: return false
        // Linkify puts the links on the text view's own copy of the text.
        val text = widget.text as? Spanned ?: spannable
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        val link = text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull() ?: return false
        if (event.action == MotionEvent.ACTION_UP) {
            link.onClick(widget)
        }
        return true
    }
}
