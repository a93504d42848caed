/*
 * Builds touch-feedback backgrounds. From Lollipop on it layers a RippleDrawable in the given
 * color over the background, and on older versions a StateListDrawable shows a flat color while
 * pressed, focused or activated. A plain background color is first wrapped in a ColorDrawable.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import nl.brileto.designtest.utilities.AppColor

object Ripple {

	fun getAdaptiveRippleDrawable(background: AppColor, ripple_color: AppColor): Drawable {

		return getAdaptiveRippleDrawable(ColorDrawable(background.toInt()), ripple_color)
	}

	fun getAdaptiveRippleDrawable(background: Drawable, ripple_color: AppColor): Drawable {

		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The mask keeps the ripple inside a shape: the background itself when it is a
			// ShapeDrawable, otherwise the rounded rectangle from getRippleMask.
			RippleDrawable(
				getPressedColorSelector(ripple_color.toInt()), //ripple color
				background,
				//mask that keeps the ripple within the bounds of the view
				background as? ShapeDrawable ?: getRippleMask(ripple_color.toInt())
			)
				.apply { setBounds(10, 10, 50, 50) }

		} else {

			getStateListDrawableFallback(background, ripple_color.toInt())
		}
	}

	fun getRippleMask(color: Int): Drawable {

		//eight corner radii of 1.
		val outerRadii = FloatArray(8)

		for (i in outerRadii.indices) {
			outerRadii[i] = 1f
		}

		// Null inset and inner radii give a solid rounded rectangle with no hole.
		val r = RoundRectShape(outerRadii, null, null)

		val shapeDrawable = ShapeDrawable(r)

		shapeDrawable.paint.color = color

		return shapeDrawable
	}

	private fun getStateListDrawableFallback(normalColor: Drawable, pressedColor: Int): StateListDrawable {

		// A ShapeDrawable background is reused for the highlighted states, and any other drawable
		// gets a ColorDrawable of pressedColor.
		val shape = normalColor as? ShapeDrawable

		return StateListDrawable().apply {

			addState(
				intArrayOf(android.R.attr.state_pressed),
				shape ?: ColorDrawable(pressedColor)
			)

			addState(
				intArrayOf(android.R.attr.state_focused),
				shape ?: ColorDrawable(pressedColor)
			)

			addState(
				intArrayOf(android.R.attr.state_activated),
				shape ?: ColorDrawable(pressedColor)
			)

			// StateListDrawable picks the first entry that matches, and the empty set matches
			// every state, so this default must stay last.
			addState(intArrayOf(), normalColor)
		}
	}

	private fun getPressedColorSelector(normalColor: Int): ColorStateList {

		// Every state gets the same color, and the final empty set catches all remaining states.
		return ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_pressed),
				intArrayOf(android.R.attr.state_focused),
				intArrayOf(android.R.attr.state_activated),
				intArrayOf()
			),
			intArrayOf(normalColor, normalColor, normalColor, normalColor)
		)
	}
}
