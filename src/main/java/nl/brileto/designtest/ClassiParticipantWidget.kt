/*
 * Shows one participant row built from a JSON object, which the constructor parses once into a
 * data holder that configureView then reads. configureView starts preloading the row's link, makes
 * a tap anywhere on the row open it, and fills the title, subtitle, image, a chevron and an
 * optional icon.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_participant_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiParticipantWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiParticipantWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data = DataStructureClassiParticipantWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_participant_widget
    }

    override fun configureView(view: View) {
        // Preloading starts when the row is configured, before any tap; the click handler opens
        // the same data.link.
        preloadLink(data.link)
        view.onClick {
            openLink(data.link)
        }
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        view.subtitle.text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style(this))
        view.image.setImage(data.image)
        view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // Visibility is set in both branches, so a view configured earlier with an icon is hidden
        // again when the new data has none.
        if (data.icon == null) {
            view.icon.visibility = View.GONE
        } else {
            view.icon.outer_size = 20f
            view.icon.setIconParticle(data.icon, this)
            view.icon.visibility = View.VISIBLE
        }

    }
}
