/*
 * Shows one calendar entry as a row with a coloured dot, a date label and a title, and opens its
 * link when selected. All values are read from the JSON at construction with "???" defaults.
 * configureView only applies them, and takes the ripple and text colours from the node's named
 * colors.
 */
package nl.brileto.designtest

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

import kotlinx.android.synthetic.main.calendar_row_widget.view.*

import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class CalendarRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "???")
    val subtitle = obj.getStringWithDefault("sub_title", "???")
    val day_of_month = obj.getStringWithDefault("day_of_month", "???")
    val month = obj.getStringWithDefault("month", "???")
    val image = obj.getStringWithDefault("image", "unknown")
    /**
     * Falls back to the contrast color when the JSON gives no usable "color".
     */
    val color: AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.calendar_row_widget
    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)

        val ripple : Drawable = Ripple.getAdaptiveRippleDrawable(colorWithName(Node.Colors.BackgroundColor),
                colorWithName(Node.Colors.HighlightColor))
        view.setBackground(ripple)

        // The cast requires the color_dot background to be a GradientDrawable; any other drawable
        // throws ClassCastException here.
        val backgroundGradient = view.color_dot.background as GradientDrawable
        backgroundGradient.setColor(color.toInt())

        // E.g. day_of_month "12" and month "mar" give "12 mar"; with both missing the label reads
        // "??? ???".
        val text = "${day_of_month} ${month}"
        view.configureLabel(R.id.date_label, text, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(nl.brileto.landbouwkring.R.id.titleLabel, title, colorWithName(Node.Colors.TextColor).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
