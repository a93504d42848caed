package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout as high as it is wide.
 */
class SquareRelativeLayout(context: Context, attr: AttributeSet?) : RelativeLayout(context, attr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Measured again at the width it took, so the children are laid out in the square.
        val size = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        super.onMeasure(size, size)
    }
}
