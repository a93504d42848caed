/*
 * Draws an alert on the highlight colour from a DataStructureClassiAlertWidget parsed at
 * construction. It shows an icon, a title and a subtitle, each hidden when empty, plus an optional
 * bordered action button and an optional round button in the top right. Both buttons open their
 * own link. Every configureView sets the top right button's visibility in both branches.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiAlertWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiAlertWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_alert_widget

    /**
     * The data is parsed once, and its style members such as title_style are called with this node
     * so their colours resolve from it.
     */
    val data = DataStructureClassiAlertWidget(obj)

    override fun configureView(view: View) {
        // Title, subtitle and icon use the inverted text color, so they stand on the highlight color.
        view.setBackgroundColor(AppColor.highlightColor(this).toInt())

        // The icon size is the icon style's font_size, or 40 when that is null.
        view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon, data.icon_style(this).font_size ?: 40, AppColor.invertedTextColor(this))

        view.findViewById<TextView>(R.id.title).text = data.title
        // A blank title is hidden instead of shown empty, and the subtitle is handled the same way
        // below.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.isNotBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotBlank())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        // setBorderParticle hides the button when there is no action_button.
        view.findViewById<BadgeIcon>(R.id.action_button).setBorderParticle(data.actionButton, data.actionButton_style(this), this)
        // Only a present action button has its link preloaded and gets a click listener.
        if (data.actionButton != null) {
            preloadLink(data.actionButton.link)
            view.findViewById<BadgeIcon>(R.id.action_button).onClick { openLink(data.actionButton.link) }
        }

        if (data.rightTopButton != null) {
            view.findViewById<CircleButton>(R.id.top_right_button).setButtonParticle(data.rightTopButton, this)
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.VISIBLE
            view.findViewById<CircleButton>(R.id.top_right_button).onClick {
                // Unlike the action button, the top right button passes its own view to openLink
                // along with the link.
                openLink(data.rightTopButton.link, view.findViewById(R.id.top_right_button))
            }
        } else {
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.GONE
        }
    }
}
