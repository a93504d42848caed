/*
 * Sizes a LinearLayout through LinearLayout.LayoutParams, either as a weighted share of its parent
 * or with explicit size, margins and gravity.
 */
package nl.brileto.designtest.extensions

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

fun LinearLayout.setPercentageWidth(width: Int) {

    val layoutParams = if (this.layoutParams != null) {

        // Existing params must already be LinearLayout.LayoutParams, or this cast throws.
        this.layoutParams as LinearLayout.LayoutParams

    } else {

        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // A width of 0 lets weight split the space, so siblings weighted 25 and 75 get a quarter and
    // three quarters.
    layoutParams.width = 0
    layoutParams.weight = width.toFloat()

    this.layoutParams = layoutParams
}

fun LinearLayout.setSize(
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    orientation: Int = LinearLayout.HORIZONTAL,
    margins: List<Int> = listOf<Int>(0, 0, 0, 0),
    gravity: Int = Gravity.START
) {
    this.orientation = orientation
    // This replaces any existing params. Margins are read as left, top, right, bottom, so the list
    // needs at least four entries.
    val layoutParams = LinearLayout.LayoutParams(width, height)
    layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3])
    layoutParams.gravity = gravity
    this.layoutParams = layoutParams
}
