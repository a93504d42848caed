package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import nl.brileto.designtest.R

/**
 * Draws its children only where the mask drawable, stretched over the whole layout, is opaque.
 * Without a mask the children are drawn as usual.
 */
class MaskableFrameLayout(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    private var mask: Drawable? = null
    // Keeps what is already drawn (the children) only where the mask is drawn.
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    fun setMask(drawableRes: Int) {
        setMask(context.resources.getDrawable(drawableRes, null))
    }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        invalidate()
    }

    /**
     * The egg shape, or with mask false a plain opaque mask that keeps everything.
     */
    fun setDefaultMask(mask: Boolean) {
        if (mask) {
            setMask(R.drawable.egg)
        } else {
            setMask(ColorDrawable(Color.BLACK))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val m = mask
        if (m == null) {
            super.dispatchDraw(canvas)
            return
        }
        val children = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val maskLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        m.setBounds(0, 0, width, height)
        m.draw(canvas)
        canvas.restoreToCount(maskLayer)
        canvas.restoreToCount(children)
    }
}
