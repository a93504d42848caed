/*
 * Turns one JSON object into an event row with an image, texts, two colored badges and an optional
 * link. The constructor reads every field once, using empty strings or a red color when a key is
 * absent. configureView binds those stored values onto the event_presence_widget layout each time
 * a view is configured. The link decides the row's look: a defined link gets a ripple, while an
 * undefined one hides the arrow icon and removes the side padding of the button row.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventPresenceWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val time_text = obj.getStringWithDefault("time_text", "")
    val image = obj.getStringWithDefault("image", "")
    /**
     * Masking is on by default, so only an explicit false in the JSON turns it off.
     */
    val mask = obj.optBoolean("mask", true)
    val link = obj.optLink("link")


    val left_badge_text = obj.getStringWithDefault("left_badge_text", "")
    /**
     * Both badge colors fall back to the same red when their key is absent.
     */
    val left_badge_color = obj.optColor("left_badge_color", AppColor("#ff0000"))

    val right_badge_text = obj.getStringWithDefault("right_badge_text", "")
    val right_badge_color = obj.optColor("right_badge_color", AppColor("#ff0000"))


    override fun viewResourceIdentifier(): Int {
        return R.layout.event_presence_widget
    }

    override fun separator_default() = true

    override fun configureView(view: View)
    {
        // preloadLink runs before any binding, whether or not the link is defined.
        preloadLink(link)

        if(link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        }else{
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
            // Sets left and right padding to zero while copying the root view's top and bottom
            // padding, so the row keeps its vertical spacing once the link icon is gone.
            view.findViewById<RelativeLayout>(R.id.buttons).setPadding(0,view.paddingTop,0 , view.paddingBottom)
        }


        // Background, failure image and placeholder are all set before setImage, so they apply to
        // the load it starts; an empty image string is passed on unchanged.
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.imageView).error_fallback = R.drawable.placeholder
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.imageView).placeholder = R.drawable.placeholder
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.imageView).setImage(image)
        view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)

        // Title, subtitle and time text go through setTextOrHide, while the badges below use plain
        // setText.
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.time_text).setTextOrHide(time_text)

        // Each badge gets white text on a circle of its configured color.
        view.findViewById<TextView>(R.id.left_badge_text).setText (left_badge_text)
        view.findViewById<TextView>(R.id.left_badge_text).setTextColor(AppColor.white().toInt())
        view.findViewById<TextView>(R.id.left_badge_text).setColoredCircle(left_badge_color)

        view.findViewById<TextView>(R.id.right_badge_text).setText(right_badge_text)
        view.findViewById<TextView>(R.id.right_badge_text).setTextColor(AppColor.white().toInt())
        view.findViewById<TextView>(R.id.right_badge_text).setColoredCircle(right_badge_color)

        // The link icon is tinted even when it was set to GONE above.
        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        // The click handler is attached in both branches, so openLink is called even when the link
        // is not defined.
        view.setOnClickListener {
            openLink(link)
        }
    }
}
