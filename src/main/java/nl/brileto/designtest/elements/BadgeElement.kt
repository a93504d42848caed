/*
 * Shows a small round badge holding either a short text or an image on an oval background in a
 * chosen colour. Each setter replaces the background and the single child view, then fades the
 * badge in; blank input fades it out instead.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

class BadgeElement(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {


    fun setBadgeString(content: String, cirlceColor: AppColor, textColor: AppColor) {

        // Blank input only animates alpha to 0: the old background and child stay in place, and
        // the view keeps its layout space.
        if (content.isNotBlank()) {
            val oval = ShapeDrawable(OvalShape())
            oval.setColor(cirlceColor)
            backgroundDrawable = oval

            // Clearing the children first keeps at most one label or image inside the frame across
            // repeated calls.
            removeAllViews()

            TextView(context).apply {
                text = content
                textSize = 10f
                this.textColor = textColor.toInt()
                gravity = Gravity.CENTER
                this@BadgeElement.addView(this)
            }
            animate().alpha(1f)
        } else {

            animate().alpha(0f)
        }

    }

    fun setBadgeIcon(src: String, cirlceColor: AppColor, textColor: AppColor) {

        if (src.isNotBlank()) {
            val oval = OvalShape()
            val rect = ShapeDrawable(oval)
            rect.setColor(cirlceColor)
            backgroundDrawable = rect

            removeAllViews()


            val image = ImageHolder(context, null).apply {
                setImage(src, textColor.toInt())
                this@BadgeElement.addView(this)
            }
            animate().alpha(1f)
        } else {

            animate().alpha(0f)
        }

    }

}
