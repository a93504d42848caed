/*
 * Shows a message card with a title, body text and two round accept and deny buttons, each opening
 * its own link. All settings are read once from the JSON object when the widget is built, and
 * configureView copies them onto the inflated layout. Tapping the card opens the main link. A
 * separate link icon and a tappable text area are shown only when that link is defined.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class AcceptMessageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val text = obj.getStringWithDefault("text", "")
    val link = obj.optLink("link")
    val accept_link = obj.optLink("accept_link")
    val deny_link = obj.optLink("deny_link")
    /**
     * The platinum colour is passed as the fallback for a button colour the JSON does not give,
     * and the icon names below are fallbacks in the same way.
     */
    val accept_color = obj.optColor("accept_color", AppColor.platinum())
    val deny_color = obj.optColor("deny_color", AppColor.platinum())
    val accept_icon = obj.getStringWithDefault("accept_icon", "md-check")
    val deny_icon = obj.getStringWithDefault("deny_icon", "fa-times")

    override fun viewResourceIdentifier(): Int = R.layout.accept_message_widget

    /**
     * Text is set first, then click handlers, then colours and icons, and last the link-dependent
     * visibility. None of these steps reads another's result, so their order only matters for
     * readability.
     */
    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.content).text = text
        view.setOnClickListener {
            openLink(link)
        }
        view.findViewById<FrameLayout>(R.id.accept_button).setOnClickListener {
            openLink(accept_link)
        }
        view.findViewById<FrameLayout>(R.id.deny_button).setOnClickListener {
            openLink(deny_link)
        }
        // Both buttons take the JSON fill colour, with the widget's contrast colour as the second
        // colour. Their icons are drawn at size 30 in white, so the icon colour is fixed whatever
        // fill is chosen.
        view.findViewById<FrameLayout>(R.id.deny_button).setColoredCircleButton(deny_color, AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.deny_button_icon).setIcon(deny_icon, 30, AppColor.white().toInt())
        view.findViewById<FrameLayout>(R.id.accept_button).setColoredCircleButton(accept_color, AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.accept_button_icon).setIcon(accept_icon, 30, AppColor.white().toInt())

        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.content).setTextColor(AppColor.textColor(this).toInt())

        // The whole view's click listener above is set either way, so the text holder only gains a
        // ripple and its own listener when a link exists. With no link, the arrow-like link icon
        // is removed from layout with GONE rather than left as empty space.
        if (link.isUndefined()) {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.text_holder).setRipple(AppColor.transparent(), AppColor.contrastColor(this))
            view.findViewById<RelativeLayout>(R.id.text_holder).setOnClickListener {
                openLink(link)
            }
        }
    }

}
