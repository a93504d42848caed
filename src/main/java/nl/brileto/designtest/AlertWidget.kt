/*
 * Shows a coloured alert bar with white text and a white icon, using a red background when the
 * JSON gives none, and opens the JSON link when tapped.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class AlertWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val text = obj.getStringWithDefault("text", "")
    val icon = obj.getStringWithDefault("icon", "fa_warning")
    val link = obj.optLink("link")
    /**
     * The background colour falls back to pure red when "background_color" is absent.
     */
    val color = obj.optColor("background_color", AppColor("#ff0000"))

    override fun viewResourceIdentifier(): Int = R.layout.alert_widget

    override fun isSelectable(): Boolean {
        return true
    }

    /**
     * The background fills the whole root view, so the text and icon are always drawn white on it,
     * whatever colour is chosen.
     */
    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.text_field).text = text
        view.findViewById<TextView>(R.id.text_field).setTextColor(AppColor.white().toInt())
        view.setBackgroundColor(color.toInt())
        view.findViewById<ImageHolder>(R.id.icon_view).setIcon(icon, 30, AppColor.white())
    }

    /**
     * The base selection handling runs first, then the link opens.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

}
