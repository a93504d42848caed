/*
 * Shows one text button from the parsed DataStructureClassiButtonWidget, with the styled title, a
 * rounded outline, and a tap that opens data.link. The link is preloaded on every configure.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonWidget
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiButtonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_button_widget

    val data = DataStructureClassiButtonWidget(obj)

    override fun configureView(view: View) {
        preloadLink(data.link)

        // The style is resolved once against this node and reused for both the text and the
        // outline colour.
        val style = data.title_style(this)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(style)
        // The style has no background, so the button is drawn as a rounded outline in its text color.
        view.findViewById<TextView>(R.id.title).setRoundedBackground(AppColor.transparent(), style.text_color ?: AppColor.textColor(this), 4, 100f)
        // The click is handled on the title view itself rather than through onSelect.
        view.findViewById<TextView>(R.id.title).onClick {
            openLink(data.link)
        }
    }
}
