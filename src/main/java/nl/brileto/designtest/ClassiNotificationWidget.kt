/*
 * Builds a notification card from a JSON object, with texts, a left icon, a bottom-right badge
 * particle, an image and an optional middle-right badge. A tap opens the link and records its URL
 * in the shared permanent_hidden list. On later configurations, that record suppresses the
 * middle-right badge and shows the chevron instead. The separator color follows the bottom-right
 * badge so the two match.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import kotlinx.android.synthetic.main.classi_notification_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiNotificationWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiNotificationWidget (
        val obj: JSONObject,
        parent: Node?
) : Widget(obj, parent) {
    /**
     * The list lives in the companion object, so it is shared by every instance and held only in
     * memory.
     */
    companion object {
        // URLs of opened notifications; their middle right badge is no longer shown
        var permanent_hidden: List<String> = listOf()
    }

    val data: DataStructureClassiNotificationWidget = DataStructureClassiNotificationWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_notification_widget
    }

    override fun configureView(view: View) {
        view.onClick {
            openLink(data.link)
            // Repeated taps append duplicates, which is harmless to the contains check. The badge
            // only disappears when configureView runs again, because the check happens at
            // configuration time.
            permanent_hidden = permanent_hidden + data.link.url
        }

        view.top_right_text.text = data.rightTopText
        view.top_right_text.setWidgetStyle(data.rightTopText_style(this))

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.text.text = data.text
        view.text.setWidgetStyle(data.text_style(this))

        view.subtitle.text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style(this))


        // Uses the middle-left icon style color, or the highlight color when the style has none.
        var icon_color = data.middleLeftIcon_style(this).text_color
        if (icon_color == null) {
            icon_color = AppColor.highlightColor(this)
        }

        if (data.middleLeftIcon != null) {
            view.middle_left_icon.setIcon(data.middleLeftIcon.icon, 14, icon_color.toInt())
            view.middle_left_icon.visibility = View.VISIBLE
        } else {
            view.middle_left_icon.visibility = View.GONE
        }

        // Passes both the badge and its style, either of which may be null.
        view.bottom_right_badge.setParticle(data.bottomRightBadge, data.bottomRightBadge_style(this), this)

        // The fallback order is the badge's own background, then the badge style background, then
        // the app separator color.
        var sepcolor = data.bottomRightBadge?.backgroundColor ?: data.bottomRightBadge_style(this)?.background_color

        if (sepcolor == null) {
            sepcolor = AppColor.separatorColor(this)
        }

        view.seperator.backgroundColor = sepcolor.toInt()
        view.image.backgroundColor = AppColor.lightgrey().toInt()
        view.image.setImage(data.image)

        // With clientStyle the image is masked by the circle drawable, otherwise by a solid black
        // ColorDrawable.
        if (data.clientStyle) {
            view.imageMask.setMask(R.drawable.simple_circle)
        } else {
            view.imageMask.setMask(ColorDrawable(Color.BLACK))
        }

        // The badge is shown only when one exists and this link was not opened before. Otherwise
        // the chevron is shown. Both visibilities are set in each branch so that no earlier state
        // lingers.
        if (data.middleRightBadge != null && !permanent_hidden.contains(data.link.url)) {
            view.badge.outer_size = 20f
            view.badge.setBadgeParticle(data.middleRightBadge, this)
            view.badge.visibility = View.VISIBLE

            // Unlike the message card, the continue button is hidden entirely rather than just
            // losing its background.
            view.continue_button.visibility = View.GONE

            view.top_right_text.textColor = AppColor.highlightColor(this).toInt()
        } else {
            view.badge.visibility = View.GONE

            view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))
            view.continue_button.visibility = View.VISIBLE

            // Falls back to the app text color when the style gives none. It is set after
            // setWidgetStyle, so it overrides that style's color.
            val text_color = data.rightTopText_style(this).text_color ?: AppColor.textColor(this)

            view.top_right_text.textColor = text_color.toInt()
        }
    }
}
