/*
 * Builds a calendar widget from a JSON object, reading its texts, colour and link once at
 * construction. configureView fills the inflated calendar_widget layout, and onSelect opens the
 * same link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A calendar sheet (the month on a coloured band above the day of the month) beside a title and
 * sub title; a tap opens link.
 */
class CalendarWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    /**
     * A missing day or month falls back to "???", while a missing title or sub title stays empty.
     */
    val day_of_month = obj.getStringWithDefault("day_of_month", "???")
    val month = obj.getStringWithDefault("month", "???")
    /**
     * The default colour is computed from this widget during construction, through
     * AppColor.contrastColor.
     */
    val color: AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.calendar_widget
    override fun isSelectable() = true

    override fun configureView(view: View) {
        // preloadLink runs on every configure, so it runs before any tap can reach onSelect.
        preloadLink(link)
        view.setRipple(this)

        view.findViewById<View>(R.id.calendar_sheet).setRoundedBackground(colorWithName(Node.Colors.BackgroundColor), color, 2, 8f)
        view.findViewById<TextView>(R.id.calendar_month).text = month
        // The month band uses color as its background and color's inverse as its text, so the text
        // is set apart from whatever colour is chosen.
        view.findViewById<TextView>(R.id.calendar_month).setTextColor(color.inverseColor().toInt())
        view.findViewById<TextView>(R.id.calendar_month).setBackgroundColor(color.toInt())
        view.findViewById<TextView>(R.id.calendar_day).text = day_of_month
        // The day uses the node's text colour rather than color.
        view.findViewById<TextView>(R.id.calendar_day).setTextColor(colorWithName(Node.Colors.TextColor).toInt())

        view.configureLabel(R.id.calendar_title, title, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(R.id.calendar_subtitle, subtitle, colorWithName(Node.Colors.ContrastColor).toInt())
    }

    override fun onSelect(view: View) {
        // The base selection handling runs first, then the link is opened.
        super.onSelect(view)
        openLink(link)
    }
}
