/*
 * Fills in a single person row from JSON parsed at construction. configureView sets the image,
 * title and subtitle with their styles, a chevron, the separator colour and the image mask, and
 * makes the whole view open the link on click.
 */
package nl.brileto.designtest

import android.graphics.drawable.ColorDrawable
import android.view.View

import kotlinx.android.synthetic.main.classi_person_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPersonWidget
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiPersonWidget (val obj: JSONObject, parent: Node?
) : Widget(obj, parent) {

    val data = DataStructureClassiPersonWidget(obj)

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_person_widget
    }

    override fun configureView(view: View) {

        view.onClick { openLink(data.link) }

        view.image.backgroundColor = AppColor.lightgrey().toInt()
        view.image.setImage(data.image)
        view.title.text = data.title

        view.title.setWidgetStyle(data.title_style(this))
        view.subtitle.text = data.subtitle

        // An empty subtitle hides its view instead of leaving a blank line.
        view.subtitle.setIsVisibleBool(data.subtitle.length > 0)
        view.subtitle.setWidgetStyle(data.subtitle_style(this))

        view.continue_button.setIcon("cl_chevron_right",30, AppColor.textColor(this))

        val sepcolor = AppColor.separatorColor(this)
        view.seperator.backgroundColor = sepcolor.toInt()


        // Only the exact string "round" gives the circular mask; any other value uses a solid
        // opaque black ColorDrawable as the mask.
        if (data.imageShape == "round") {
            view.imageMask.setMask(R.drawable.simple_circle)
        } else {
            view.imageMask.setMask(ColorDrawable(0xFF000000.toInt()))
        }
    }

}
