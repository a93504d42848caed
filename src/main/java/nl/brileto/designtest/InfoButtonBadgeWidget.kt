/*
 * Builds a row from JSON with title, subtitle, time text, an optional coloured badge, an optional
 * icon and a link arrow, each field falling back to a default when missing. configureView preloads
 * the link, adds a ripple only if the link is defined, then binds the texts. The badge and icon
 * are shown only for non-blank strings. Both the whole row and the arrow image call openLink.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InfoButtonBadgeWidget(val obj : JSONObject,parent: Node?) : Widget(obj,parent) {
    override fun separator_default(): Boolean = true

    override fun viewResourceIdentifier(): Int = R.layout.info_button_badge_widget

    val title : String = obj.getStringWithDefault("title","")
    val sub_title : String = obj.getStringWithDefault("sub_title","")
    val time_text : String = obj.getStringWithDefault("time_text","")
    val badge_text : String = obj.getStringWithDefault("right_badge_text","")
    /**
     * A missing colour falls back to red (#ff0000); the same default applies to icon_badge_color.
     */
    val badge_color : AppColor = obj.optColor("right_badge_color", AppColor("#ff0000"))
    val icon : String = obj.getStringWithDefault("icon","")
    val icon_badge_color : AppColor = obj.optColor("icon_badge_color", AppColor("#ff0000"))
    val link : Link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        if (link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        }
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.subtitle).text = sub_title
        // Blank includes whitespace-only text; for a blank badge this branch is skipped and the
        // badge keeps whatever visibility the layout gives it.
        if (! badge_text.isBlank()) {
            view.findViewById<TextView>(R.id.badge_text).text = badge_text
            view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE
            // The text uses badge_color.inverseColor() while the pill behind it uses badge_color
            // itself.
            view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())
            view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color)
        }
        if (! icon.isBlank()) {
            view.findViewById<LinearLayout>(R.id.icon).visibility = View.VISIBLE
            // The icon is drawn at size 24 and tinted with icon_badge_color.
            view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, icon_badge_color)
        } else {
            view.findViewById<LinearLayout>(R.id.icon).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.time_text).text = time_text
        view.findViewById<ImageHolder>(R.id.link).setOnClickListener{openLink(link)}
        // Click listeners are attached whether or not the link is defined; only the arrow's
        // visibility depends on it.
        view.setOnClickListener{openLink(link)}
        // GONE removes the arrow's space from the layout, unlike the INVISIBLE used by the message
        // widget.
        if (link.isUndefined()) {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.VISIBLE
        }
    }
}
