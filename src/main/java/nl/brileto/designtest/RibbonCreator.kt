/*
 * A Drawable that fills one closed path. The path runs along the top edge, goes in to a notch
 * whose tip lies size dp left of the right edge at mid height, and returns along the bottom edge
 * to the left.
 */
package nl.brileto.designtest

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A ribbon band in one colour over the whole bounds, its trailing end cut into a notch size dp
 * deep.
 */
class RibbonCreator(color: Int, private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun draw(canvas: Canvas) {
        // size is in dp and is scaled by the system display density on each draw; for example,
        // size 8 at density 2 gives a notch 16 px deep.
        val notch = size * Resources.getSystem().displayMetrics.density
        val b = bounds
        val path = Path()
        path.moveTo(b.left.toFloat(), b.top.toFloat())
        path.lineTo(b.right.toFloat(), b.top.toFloat())
        // Going in to the tip at mid height and back out to the bottom right makes the right end a
        // V cut.
        path.lineTo(b.right - notch, b.exactCenterY())
        path.lineTo(b.right.toFloat(), b.bottom.toFloat())
        path.lineTo(b.left.toFloat(), b.bottom.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * The drawable is reported as translucent because the shape leaves the notch uncovered and its
     * alpha can change.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
