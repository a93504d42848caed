/*
 * Binds a course card's title, subtitle, extra line, image and link from a data holder parsed once
 * from the JSON. Text colours come from AppColor, looked up for this widget. The card reacts to a
 * link only when one is defined: a ripple and a chevron button mark it as tappable, and otherwise
 * it gets a plain background.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_course_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseWidget
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiCourseWidget(val obj:JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_course_widget

    val data = DataStructureClassiCourseWidget(obj)

    override fun configureView(view: View) {
        view.title.text = data.title
        view.title.setAppTextColor(AppColor.textColor(this))

        // Subtitle
        view.subtitle.text = data.subtitle
        // An empty subtitle is hidden, so it takes up no blank row.
        view.subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        view.subtitle.setAppTextColor(AppColor.placeholderColor(this))

        // Line 1
        view.line1.text = data.line1
        view.line1.setIsVisibleBool(data.line1.isNotEmpty())
        view.line1.setAppTextColor(AppColor.baseColor(this))

        // The link is preloaded when the view is bound, ahead of any tap that opens it.
        preloadLink(data.link)

        view.onClick {
            openLink(data.link)
        }

        // A defined link gets ripple feedback. Without one, the card gets a flat background colour
        // in place of the ripple.
        if (data.link.isDefined()) {
            view.setRipple(this)
        } else {
            view.backgroundColor = AppColor.backgroundColor(this).toInt()
        }

        // Continue button
        view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))
        // The chevron appears only when there is a link to follow, which matches the ripple branch
        // above.
        view.continue_button.setIsVisibleBool(data.link.isDefined())

        // Image
        view.image.setImage(data.image)
    }
}
