/*
 * Measures as an ImageView, then keeps the measured width for both sides.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView as high as it is wide.
 */
class SquareImageView(context: Context, attr: AttributeSet?) : ImageView(context, attr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // An ImageView has no children, so setting the dimension is enough, without measuring
        // again.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
