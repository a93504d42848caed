package nl.brileto.designtest.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.EditText

import nl.brileto.designtest.utilities.AppColor

///-------------------------------- Java Extensions -----------------------------------
fun EditText.getCompoundDrawable(e: CompoundDrawableLocations): Drawable? = this.compoundDrawables.getOrNull(e.number)

/**
 * The places of a TextView's compound drawables, numbered as compoundDrawables lists them.
 */
enum class CompoundDrawableLocations(val number: Int) { LEFT(0), TOP(1), RIGHT(2), BOTTOM(3) }

fun Drawable.setColor(color: AppColor) {
    // SRC_ATOP keeps the drawable's alpha, so only its visible pixels take the color.
    this.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
}
