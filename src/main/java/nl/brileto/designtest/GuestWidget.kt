/*
 * Shows a grid of pill buttons, three per row, each with an icon or image, a name and a link. The
 * buttons are parsed from the JSON "buttons" array when the widget is built. `configureView`
 * clears the root `LinearLayout` and rebuilds it: one horizontal row per batch, filled by
 * `createButtonElement`, then padded with empty cells. `setRecyclerSize` makes the widget at least
 * as tall as the space left below the widgets before it.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class GuestWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    class Button(obj: JSONObject) {
        val icon: String = obj.getStringWithDefault("icon", "")
        val image: String = obj.getStringWithDefault("image", "")
        /**
         * A missing name falls back to "???" rather than an empty label.
         */
        val name: String = obj.getStringWithDefault("name", "???")
        val link: Link = obj.optLink("link")
    }

    val buttons: List<Button> = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_widget
    }

    override fun configureView(view: View) {
        val layout = view as LinearLayout
        // Old rows are removed first, so binding the same view again does not stack a second grid
        // under the first.
        layout.removeAllViews()

        // Splits the buttons into rows of up to three. Only the last row can be shorter, and the
        // placeholder loop below pads it.
        val buttonsInRows = buttons.asSequence().batch(3).toList().map { row -> row.toList() }

        fun createButtonElement(button: Button): View {

            // Each button's link is preloaded when its element is built, not when it is tapped.
            preloadLink(button.link)

            val element = view.context.inflate(R.layout.guest_widget_element)
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Weight 1 in a row with `weightSum` 3 gives each element a third of the row width,
            // whatever its content.
            lp.weight = 1f
            lp.setMargins(10, 10, 10, 0)
            element.layoutParams = lp

            // An icon is preferred over an image. A button with neither keeps the layout's empty
            // image holder.
            if (button.icon.length > 0) {
                element
                        .findViewById<ImageHolder>(R.id.image)
                        .setIcon(button.icon, 40, AppColor.highlightColor(this@GuestWidget))
            } else if (button.image.length > 0) {
                element
                        .findViewById<ImageHolder>(R.id.image)
                        .setImage(button.image, AppColor.highlightColor(this@GuestWidget).toInt())
            }

            element
                    .findViewById<TextView>(R.id.text)
                    .text = button.name

            element.findViewById<SquareHolder>(R.id.holder).setColoredPillButton(AppColor.baseColor(this@GuestWidget), AppColor.highlightColor(this@GuestWidget), 20f)

            // The listener sits on the pill holder, not the whole element, so only the pill
            // responds to taps.
            element.findViewById<SquareHolder>(R.id.holder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    openLink(button.link)
                }
            })

            return element
        }

        buttonsInRows.forEach { buttonsInRow ->
            val row = LinearLayout(view.context)
            row.orientation = LinearLayout.HORIZONTAL
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(10, 10, 10, 0)
            row.layoutParams = lp
            row.weightSum = 3f

            layout.addView(row)

            buttonsInRow.forEach {
                val element = createButtonElement(it)
                row.addView(element)
            }

            // Fill up incomplete rows with empty placeholders
            (0 until 3 - buttonsInRow.size).forEach { index ->
                val element = LinearLayout(view.context)
                val nlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                nlp.weight = 1f
                element.layoutParams = nlp
                row.addView(element)
            }
        }
    }

    /**
     * `missingHeight` adds up the measured heights of the widgets before this one. Widgets with no
     * view yet count as zero.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        val missingHeight = before.mapNotNull { w -> w.view?.height }.sum()

        val maxWidth = (0.7 * width).toInt()
        val maxHeight = height - missingHeight

        // The height is the larger of 70% of the width and the remaining height. Example: width
        // 1000, height 1600 and 400 above give max(700, 1200) = 1200.
        view.layoutParamsSetSize(width, kotlin.math.max(maxWidth, maxHeight))
    }
}
