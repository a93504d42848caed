// Stand-in for at.grabner.circleprogress.CircleProgressView (Circle-Progress-View, not served): a
// View drawing a full rim circle and over it a bar arc, clockwise from the top, for
// value / maxValue; optional contour circles and the value as text in the centre.
package at.grabner.circleprogress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var maxValue: Float = 100f
        set(v) { field = v; invalidate() }

    /** Size (px) of the value text in the centre; 0 shows no text. */
    var textSize: Int = 0
        set(v) { field = v; invalidate() }

    var innerContourSize: Float = 1f
        set(v) { field = v; invalidate() }

    var outerContourSize: Float = 1f
        set(v) { field = v; invalidate() }

    private var currentValue = 0f
    private var barColors = intArrayOf(Color.parseColor("#5f9ea0"))
    private var rimColor = Color.parseColor("#aa5f9ea0")
    private var rimWidth = 40
    private var barWidth = 40
    private var animator: ValueAnimator? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    fun setValue(value: Float) {
        animator?.cancel()
        currentValue = value
        invalidate()
    }

    fun setValueAnimated(from: Float, to: Float, animationDuration: Long) {
        animator?.cancel()
        currentValue = from
        animator = ValueAnimator.ofFloat(from, to).apply {
            duration = animationDuration
            addUpdateListener {
                currentValue = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun setBarColor(vararg colors: Int) {
        if (colors.isNotEmpty()) barColors = colors.copyOf()
        invalidate()
    }

    fun setRimColor(color: Int) {
        rimColor = color
        invalidate()
    }

    fun setRimWidth(width: Int) {
        rimWidth = width
        invalidate()
    }

    fun setBarWidth(width: Int) {
        barWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = maxOf(rimWidth, barWidth).toFloat()
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val radius = (size - stroke) / 2f - outerContourSize
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)

        paint.style = Paint.Style.STROKE
        paint.shader = null
        paint.color = rimColor
        paint.strokeWidth = rimWidth.toFloat()
        canvas.drawCircle(cx, cy, radius, paint)

        paint.color = Color.argb(0x33, 0, 0, 0)
        if (outerContourSize > 0f) {
            paint.strokeWidth = outerContourSize
            canvas.drawCircle(cx, cy, radius + stroke / 2f + outerContourSize / 2f, paint)
        }
        if (innerContourSize > 0f) {
            paint.strokeWidth = innerContourSize
            canvas.drawCircle(cx, cy, radius - stroke / 2f - innerContourSize / 2f, paint)
        }

        val fraction = if (maxValue > 0f) (currentValue / maxValue).coerceIn(0f, 1f) else 0f
        if (fraction > 0f) {
            paint.strokeWidth = barWidth.toFloat()
            if (barColors.size > 1) {
                paint.shader = SweepGradient(cx, cy, barColors, null)
                canvas.save()
                canvas.rotate(-90f, cx, cy)
                canvas.drawArc(arcBounds, 0f, 360f * fraction, false, paint)
                canvas.restore()
                paint.shader = null
            } else {
                paint.color = barColors[0]
                canvas.drawArc(arcBounds, -90f, 360f * fraction, false, paint)
            }
        }

        if (textSize > 0) {
            paint.style = Paint.Style.FILL
            paint.color = barColors[0]
            paint.textSize = textSize.toFloat()
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(Math.round(currentValue).toString(), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint)
        }
    }
}
