/*
 * Binds a large course card with a title, an optional subtitle, two optional info lines, an icon
 * beside the second line, an image, a chevron and a badge. Each optional text view is hidden when
 * its string is empty. Whether the link is defined decides clickability and whether the chevron
 * appears. A null badge hides the badge view entirely.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseLargeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiCourseLargeWidget(val obj:JSONObject,parent:Node?): Widget(obj,parent) {

    val data = DataStructureClassiCourseLargeWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_course_large_widget
    }

    override fun configureView(view: View) {

        view.find<TextView>(R.id.title).text = data.title
        view.find<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))
        view.find<TextView>(R.id.subtitle).text = data.subtitle
        // Only an empty string hides the view; a blank string of spaces still shows.
        view.find<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotEmpty())
        view.find<TextView>(R.id.subtitle).setAppTextColor(AppColor.baseColor(this))
        view.find<TextView>(R.id.line1).text = data.line1
        view.find<TextView>(R.id.line1).setIsVisibleBool(data.line1.isNotEmpty())
        view.find<TextView>(R.id.line1).setAppTextColor(AppColor.textColor(this))
        view.find<TextView>(R.id.line2).text = data.line2
        view.find<TextView>(R.id.line2).setIsVisibleBool(data.line2.isNotEmpty())
        view.find<TextView>(R.id.line2).setAppTextColor(AppColor.textColor(this))
        // Visibility of the icon follows the line2 text, not line2Icon. An icon without line2 text
        // stays hidden, and line2 text with a null line2Icon shows the button without
        // setIconParticle being called here.
        view.find<CircleButton>(R.id.line2_icon).setIsVisibleBool(data.line2.isNotEmpty())

        data.line2Icon?.let {
            view.find<CircleButton>(R.id.line2_icon).outer_size = 20f
            view.find<CircleButton>(R.id.line2_icon).inner_size = 15f
            view.find<CircleButton>(R.id.line2_icon).setIconParticle(it,this)
        }

        // Preloading runs whether or not the link is defined.
        preloadLink(data.link)
        // The click handler and ripple are attached only for a defined link; otherwise the chevron
        // is hidden and no handler is set here.
        if (data.link.isDefined()) {
            view.onClick { openLink(data.link) }
            view.setRipple(this)
            view.find<nl.brileto.designtest.elements.ImageHolder>(R.id.continue_button).visibility = View.VISIBLE
        } else {
            view.find<nl.brileto.designtest.elements.ImageHolder>(R.id.continue_button).visibility = View.GONE
        }

        view.find<nl.brileto.designtest.elements.ImageHolder>(R.id.image).setImage(data.image)

        // The chevron icon is set even when the chevron is GONE.
        view.find<nl.brileto.designtest.elements.ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right",30,AppColor.textColor(this))
        val b = data.badge
        if (b != null){
            // The badge is configured straight from its particle and style, unlike the badge
            // widget, which assembles BadgeIcon.Settings by hand.
            view.find<BadgeIcon>(R.id.badge).setParticle(b,data.badge_style(this),this)
            view.find<BadgeIcon>(R.id.badge).visibility  = View.VISIBLE
        } else {
            view.find<BadgeIcon>(R.id.badge).visibility  = View.GONE
        }
    }

}
