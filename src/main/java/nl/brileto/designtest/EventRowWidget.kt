/*
 * Shows an event as a calendar-style row, with the month and day in a box filled with the contrast
 * color and the title beside it, all in white text. Any missing JSON field shows as "???". The
 * link is preloaded while the view is configured and opened when the row is selected.
 */
package nl.brileto.designtest

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventRowWidget(val obj:JSONObject, parent:Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "???")
    val day_of_month = obj.getStringWithDefault("day_of_month", "???")
    val month = obj.getStringWithDefault("month", "???")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.event_row_widget
    }

    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)

        // The cast requires the layout to give the calendar box a GradientDrawable background; any
        // other drawable type throws ClassCastException here.
        val background = view.findViewById<LinearLayout>(R.id.calendar_background).background as GradientDrawable
        background.setColor(AppColor.contrastColor(this).toInt())

        view.findViewById<TextView>(R.id.month_label).text = month
        view.findViewById<TextView>(R.id.day_label).text = day_of_month
        view.findViewById<TextView>(R.id.titleLabel).text = title

        val text_color = AppColor.white()
        view.findViewById<TextView>(R.id.month_label).setTextColor(text_color.toInt())
        view.findViewById<TextView>(R.id.day_label).setTextColor(text_color.toInt())
        view.findViewById<TextView>(R.id.titleLabel).setTextColor(text_color.toInt())
    }

    /**
     * The base selection handling runs first, then the link opens.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
