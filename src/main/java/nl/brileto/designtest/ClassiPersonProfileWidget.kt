/*
 * Shows a person profile row from a JSON object parsed once into a data holder. configureView
 * preloads the row link, opens it on tap, and fills the title, subtitle and image.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_person_profile_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPersonProfileWidget
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiPersonProfileWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data = DataStructureClassiPersonProfileWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_person_profile_widget
    }

    override fun configureView(view: View) {
        preloadLink(data.link)
        view.onClick {
            openLink(data.link)
        }
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.subtitle.text = data.subtitle
        // The subtitle view is hidden when its text is empty and shown when it has at least one
        // character.
        view.subtitle.setIsVisibleBool(data.subtitle.count() > 0)
        view.subtitle.setWidgetStyle(data.subtitle_style(this))

        view.image.setImage(data.image)
    }
}
