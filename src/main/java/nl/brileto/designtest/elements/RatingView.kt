/*
 * A horizontal row of five star icons showing a rating from 0 to 5 in half steps. Changing value,
 * size or color rebuilds all five ImageHolder children in updateRatingBar, which also installs the
 * touch listener. Nothing is shown until one of those is called. A touch-down converts its x
 * position to a rating, reports it to callback and rebuilds the row.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import kotlin.math.floor

import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.extensions.pixToDp
import nl.brileto.designtest.utilities.AppColor

class RatingView(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    private var size : Float = 50f
    private var number = .5f
    /**
     * The default callback only prints the new rating.
     */
    private var callback : AlmanCallback<Float> = AlmanCallback { a -> println("Updating rating to: $a") }
    private var color: AppColor

    init {
        orientation = HORIZONTAL
        color = AppColor("#cccccc")
    }

    fun updateColors(new_color: AppColor) {
        color = new_color
        updateRatingBar()
    }

    fun setCallback(callback: AlmanCallback<Float>) {
        this.callback = callback
    }

    /**
     * Setting the value redraws immediately but does not call callback. Only touches do that.
     */
    var value: Float
        get() = number
        set(f) {
            number = f
            updateRatingBar()
        }

    fun setSize(f: Float) {
        size = f
        updateRatingBar()
    }

    private fun updateRatingBar() {
        // All stars are discarded and recreated on every update.
        removeAllViews()
        for(index in 0..4) {
            val a = ImageHolder(context, null)
            a.minimumHeight = context.pixToDp(size)
            a.minimumWidth = context.pixToDp(size)
            // For example, a rating of 2.5 gives two full stars, a half star at index 2, then
            // outlines. A rating of 3.0 gives three full stars, because 3 < 3 fails for the
            // half-star check.
            if(floor(number.toDouble()) > index){
                a.setIcon("md-star", size.toInt(), color.toInt())
            } else if(index < number && number < (index + 1.0f)){
                a.setIcon("md-star-half", size.toInt(), color.toInt())
            } else {
                a.setIcon("md-star-outline", size.toInt(), color.toInt())
            }
            addView(a)
        }
        // Touch position maps to a rating in half-star steps
        setOnTouchListener { _, motionEvent ->
            if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                var width = (motionEvent.x / this.width)
                // The fraction of the width is scaled to 0 to 10 half-stars and clamped for
                // touches outside the view.
                var current = Math.max(0.0f, Math.min(width * 10, 10.0f))
                // For example, a touch at 37% gives 3.7, which rounds to 4 and becomes a rating of
                // 2.0.
                number = Math.round(current) / 2.0f
                callback.onAction(number)
                updateRatingBar()
                true
            } else false
        }
    }

}
