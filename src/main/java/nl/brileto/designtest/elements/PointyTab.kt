/*
 * A RelativeLayout that paints its own background as a filled polygon in color, with a downward
 * point hanging below the bottom edge. The main body ends max_size above the bottom, leaving that
 * strip for the point. The depth of the point, size, moves by one step on each draw and calls
 * invalidate until it reaches max_size when open or 0 when closed, so the point animates frame by
 * frame. sharePoint moves the point from the center to one side corner and opens it.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout

import nl.brileto.designtest.utilities.AppColor

/**
 * [ViewGroup] that draws background with pointy tabs
 */
class PointyTab : RelativeLayout {

    var open = false
    /**
     * This is 10dp in pixels. It is both the full depth of the point and the height of the strip
     * reserved below the body.
     */
    val max_size: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt()
    private var leftSide = true

    var color: AppColor = AppColor(Color.RED)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
    }


    fun sharePoint(left: Boolean) {
        sharedPoint = true
        // With left true the point is drawn at the right edge, and with left false at the left
        // edge. Either way it is half a point wide.
        leftSide = left
        open = true
    }

    private var size = 0
    private var sharedPoint = false

    private fun drawBackground(canvas: Canvas) {

        val width = measuredWidth
        val height = measuredHeight
        // For example, at density 2, max_size is 20, so the point is 30 wide and 20 deep, and
        // steps is 4, giving 5 frames to open fully.
        val mPointWidth = (max_size.toDouble() * 1.5).toInt()
        val mPointHeight = max_size

        val steps = max_size / 5

        // Animate the point towards its open or closed size
        if (open && size < mPointHeight) {
            // When max_size is not a multiple of 5, size can overshoot. With max_size 21 and steps
            // 4 it goes 20 to 24, and the next draw clamps it to 21.
            size += steps
            invalidate()
        } else if (!open && size > 0) {
            size -= steps
            invalidate()
        } else if (size < 0) {
            size = 0
            invalidate()
        } else if (size > mPointHeight) {
            size = mPointHeight
            invalidate()
        }

        val drawPoints = ArrayList<Point>()



        if (sharedPoint && leftSide) {

            drawPoints.add(Point(0, 0))
            drawPoints.add(Point(width, 0))
            // The right corner drops by size, and the slope runs back to the bottom edge at half
            // the point width inward.
            drawPoints.add(Point(width, height - mPointHeight + size))
            drawPoints.add(Point(width - mPointWidth / 2, height - mPointHeight))
            drawPoints.add(Point(0, height - mPointHeight))

        } else if (sharedPoint) {

            drawPoints.add(Point(0, 0))
            drawPoints.add(Point(width, 0))
            drawPoints.add(Point(width, height - mPointHeight))
            drawPoints.add(Point(mPointWidth / 2, height - mPointHeight))
            // This mirrors the left-side case, with the corner dropping at x 0.
            drawPoints.add(Point(0, height - mPointHeight + size))

        } else {

            drawPoints.add(Point(0, 0))
            drawPoints.add(Point(width, 0))
            drawPoints.add(Point(width, height - mPointHeight))
            drawPoints.add(Point(width / 2 + mPointWidth / 2, height - mPointHeight))
            // The centered tip sits at half the width, with the base of the point mPointWidth wide
            // around it.
            drawPoints.add(Point(width / 2, height - mPointHeight + size))
            drawPoints.add(Point(width / 2 - mPointWidth / 2, height - mPointHeight))
            drawPoints.add(Point(0, height - mPointHeight))

        }

        val path = Path()

        for (p in drawPoints) {
            // The first point starts the outline and every later point adds an edge. A new Paint
            // fills by default, so the open path is filled as if it were closed.
            if (p == drawPoints.first()) {
                path.moveTo(p.x.toFloat(), p.y.toFloat())
            } else {
                path.lineTo(p.x.toFloat(), p.y.toFloat())
            }
        }

        val paint = Paint()
        paint.color = color.toInt()

        canvas.drawPath(path, paint)
    }
}
