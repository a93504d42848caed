/*
 * Shows an optional title above two round buttons, one to accept and one to deny, each opening its
 * own link from the JSON. All settings are read once at construction, with default icons and a
 * platinum default color for both buttons. configureView hides or fills the title, wires both
 * click handlers, then styles each circle and draws its icon.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class BigAcceptWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.big_accept_widget }

    /**
     * Defaults to empty, which hides the title.
     */
    val titleText = obj.getStringWithDefault("title", "")
    val accept_link = obj.optLink("accept_link")
    val deny_link = obj.optLink("deny_link")
    val accept_icon =  obj.getStringWithDefault("accept_icon", "md-check")
    val deny_icon = obj.getStringWithDefault("deny_icon", "fa-times")
    /**
     * Fill color of the accept circle; the contrast color passed to setColoredCircleButton comes
     * from the theme.
     */
    val accept_color = obj.optColor("accept_color", AppColor.platinum())
    val deny_color = obj.optColor("deny_color", AppColor.platinum())

    override fun configureView(view: View) {

        // GONE rather than blank text, so an absent title takes up no space.
        if(titleText.length == 0) {
            view.findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.title).text = titleText
            view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        }

        // Clicks go to the whole circle frame, not just the icon.
        view.findViewById<FrameLayout>(R.id.accept_button).setOnClickListener {
            this.openLink(this.accept_link)
        }
        view.findViewById<FrameLayout>(R.id.deny_button).setOnClickListener {
            this.openLink(this.deny_link)
        }

        /* Deny button */
        view.findViewById<FrameLayout>(R.id.deny_button).setColoredCircleButton(
                this.deny_color,
                AppColor.contrastColor(this)
        )
        // Both icons are drawn at size 30 in white whatever the circle color, so a light button
        // color leaves the icon hard to see.
        view.findViewById<ImageHolder>(R.id.deny_button_icon).setIcon(
                this.deny_icon,
                30,
                AppColor.white().toInt()
        )

        /* Accept button */
        view.findViewById<FrameLayout>(R.id.accept_button).setColoredCircleButton(
                this.accept_color,
                AppColor.contrastColor(this)
        )
        // Same size and color as the deny icon, so the two buttons match.
        view.findViewById<ImageHolder>(R.id.accept_button_icon).setIcon(
                this.accept_icon,
                30,
                AppColor.white().toInt()
        )
    }
}
