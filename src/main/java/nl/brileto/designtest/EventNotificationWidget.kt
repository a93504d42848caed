/*
 * Fills a notification row from JSON fields read once at construction: title, subtitle, time text,
 * an optional colored badge, an image in a maskable frame, an optional icon and a link indicator.
 * configureView finds each child by id, sets texts through setTextOrHide and colors from AppColor
 * with this widget passed in. The whole row and the link image open the same link; a defined link
 * adds a ripple, and an undefined one hides the link image. separator_default returns true.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EventNotificationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val time_text = obj.getStringWithDefault("time_text", "")
    val badge_text = obj.getStringWithDefault("right_badge_text", "")
    val badge_color = obj.optColor("right_badge_color", AppColor("#ff0000"))
    val image = obj.getStringWithDefault("image", "")
    /**
     * The "mask" flag defaults to true and only reaches the MaskableFrameLayout through
     * setDefaultMask.
     */
    val mask = obj.optBoolean("mask", true)
    val icon = obj.getStringWithDefault("icon", "")
    val icon_badge_color = obj.optColor("icon_badge_color", AppColor("#ff0000"))
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.event_notification_widget

    override fun separator_default(): Boolean = true

    override fun configureView(view: View) {
        preloadLink(link)
        // The ripple, from transparent to the base color, is added only when the link is defined.
        if (link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        }

        view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)

        // The ImageHolder's mask is set true every time, whatever the JSON "mask" flag says.
        view.findViewById<ImageHolder>(R.id.imageView).mask = true
        view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)

        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.time_text).setTextOrHide(time_text)

        // The badge is filled only for non-blank text; when blank its visibility is left as the
        // layout has it. Its text uses the inverse of the badge color, drawn on a pill of that
        // color with radius 30.
        if (!badge_text.isBlank()) {
            view.findViewById<TextView>(R.id.badge_text).text = badge_text
            view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())

            view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color, 30F)
        }

        // An icon is drawn at size 24 with the icon badge color; a blank icon hides the view with
        // GONE.
        if (!icon.isBlank()) {
            view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, icon_badge_color)
        } else {
            view.findViewById<ImageHolder>(R.id.icon_graph).visibility = View.GONE
        }
        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.link).setOnClickListener { openLink(link) }


        // The row's click listener is set whether or not the link is defined.
        view.setOnClickListener { this.openLink(link) }

        // This check runs last, after the link image has been tinted and given its listener.
        if (link.isUndefined())
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
    }
}
