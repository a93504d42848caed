/*
 * Renders a course row from its JSON description. The constructor parses the JSON into a data
 * holder once. configureView then fills the view inflated from viewResourceIdentifier's layout:
 * title, subtitle, image and chevron, the click action, and a badge that is shown or hidden. Every
 * colour is looked up through AppColor relative to this widget.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseBadgeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiCourseBadgeWidget(val obj:JSONObject,parent:Node?): Widget(obj,parent) {

    /**
     * Parsed once at construction, and read again on every call to configureView.
     */
    val data = DataStructureClassiCourseBadgeWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_course_badge_widget
    }

    override fun configureView(view: View) {

        view.find<TextView>(R.id.title).text = data.title
        view.find<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))
        view.find<TextView>(R.id.subtitle).text = data.subtitle
        view.find<TextView>(R.id.subtitle).setAppTextColor(AppColor.placeholderColor(this))

        view.find<ImageHolder>(R.id.image).setImage(data.image)

        // The click handler is attached even when the link is not defined, and openLink receives
        // the link as it is.
        view.onClick { openLink(data.link) }

        // A defined link gets ripple feedback; otherwise the row gets a flat app background colour
        // instead.
        if (data.link.isDefined()) {
            view.setRipple(this)
        } else {
            view.backgroundColor = AppColor.backgroundColor(this).toInt()
        }
        // Preloading runs whether or not the link is defined.
        preloadLink(data.link)

        view.find<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right",30,AppColor.textColor(this))

        // Copied into a local so the null check narrows it to non-null for b.title below.
        val b = data.badge
        if (b != null){

            // Badge background falls back to the app contrast colour and badge text to the app
            // background colour when the badge style leaves them null.
            val badgeSettings = BadgeIcon.Settings(b.title,data.badge_style(this).background_color ?: AppColor.contrastColor(this),0,data.badge_style(this).text_color ?: AppColor.backgroundColor(this),AppColor.transparent(),0f,3f,0f)

            view.find<BadgeIcon>(R.id.badge).setSettings(badgeSettings)
            view.find<BadgeIcon>(R.id.badge).visibility  = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a missing badge reserves no space in the layout.
            view.find<BadgeIcon>(R.id.badge).visibility  = View.GONE
        }
    }

}
