/*
 * Builds a message card from a JSON object and copies the holder's texts, styles and image onto
 * the layout. Tapping the card opens its link. Whether a badge is present decides the look of the
 * right side: a badge and a highlighted top-right text, or a chevron and a styled top-right text.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.view.View

import kotlinx.android.synthetic.main.classi_message_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiMessageWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiMessageWidget (
        val obj: JSONObject,
        parent: Node?
) : Widget(obj, parent) {
    val data: DataStructureClassiMessageWidget = DataStructureClassiMessageWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_message_widget
    }

    /**
     * The click handler opens data.link, which is read at the moment of the click.
     */
    override fun configureView(view: View) {
        view.onClick {
            openLink(data.link)
        }

        view.top_right_text.text = data.topRightText
        view.top_right_text.setWidgetStyle(data.topRightText_style(this))

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.text.text = data.text
        view.text.setWidgetStyle(data.text_style(this))

        view.image.setImage(data.image)

        // Both branches set the badge visibility explicitly, so the shown state always follows the
        // data. Each branch sets the top-right text color after setWidgetStyle has run, so it
        // overrides whatever color that style applied.
        if (data.badge != null) {
            view.badge.outer_size = 20f
            view.badge.setBadgeParticle(data.badge, this)
            view.badge.visibility = View.VISIBLE

            // With a badge, the continue button only loses its background. No chevron icon is set
            // on it.
            view.continue_button.backgroundColor = Color.TRANSPARENT

            view.top_right_text.textColor = AppColor.highlightColor(this).toInt()
        } else {
            view.badge.visibility = View.GONE

            view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))

            // Uses the style's text color when it has one. Otherwise it falls back to the app text
            // color.
            val text_color = data.topRightText_style(this).text_color ?: AppColor.textColor(this)

            view.top_right_text.textColor = text_color.toInt()
        }
    }
}
