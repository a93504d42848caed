/*
 * Shows a selectable lesson row with a title, a subtitle, a time text, an icon inside a coloured
 * circle and a text badge on the right. Every value is read from the JSON once, at construction.
 * The link is preloaded whenever the view is configured and opened when the row is selected.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class LessonTimeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.lesson_time_widget
    override fun isSelectable(): Boolean = true

    override fun configureView(view: View) {
        // Preloading happens on every configureView call, before the link is opened on select.
        preloadLink(link)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.sub_title).text = sub_title
        view.findViewById<TextView>(R.id.time_holder).text = time_text

        // The icon is drawn at size 10 in the inverse of the circle colour, so it contrasts with
        // its own badge.
        view.findViewById<ImageHolder>(R.id.icon_badge_icon).setIcon(icon, 10, icon_badge_color.inverseColor().toInt())

        view.findViewById<FrameLayout>(R.id.icon_badge).setColoredCircle(icon_badge_color)

        view.findViewById<TextView>(R.id.right_badge).text = right_badge_text
        view.findViewById<TextView>(R.id.right_badge).setColoredCircle(right_badge_color)

    }
    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val time_text = obj.getStringWithDefault("time_text", "")
    val icon = obj.optIcon("icon", "md-android")
    /**
     * Both badge colours fall back to this widget's base colour when absent.
     */
    val icon_badge_color = obj.optColor("icon_badge_color", AppColor.baseColor(this))

    val right_badge_text = obj.getStringWithDefault("right_badge_text", "")
    val right_badge_color = obj.optColor("right_badge_color", AppColor.baseColor(this))


    val link = obj.optLink("link")

    override fun onSelect(view: View) {
        // The parent's selection handling runs first, then the link is opened.
        super.onSelect(view)
        openLink(link)
    }

}
