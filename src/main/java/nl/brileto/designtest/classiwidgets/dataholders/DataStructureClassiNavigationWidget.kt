/*
 * Reads a navigation widget's fields from the JSON object once, at construction, with defaults for
 * missing keys: false for the flag, an empty title, and a null icon when the key is absent or not
 * an object. The style lambdas are called per Node, so colours follow that node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiNavigationWidget(val obj: JSONObject){
    val baseStyle = obj.optBoolean("base_style", false)
    val link = obj.optLink("link")
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val title = obj.getStringWithDefault("title", "")

    /**
     * Icon and title share the node's text colour, with the icon drawn at size 40 against the
     * title's 18.
     */
    val icon_style = { node: Node -> WidgetStyle(
        text_color=AppColor.textColor(node),
        font_size=40
    )}
    val title_style = { node: Node -> WidgetStyle(
        text_color=AppColor.textColor(node),
        max_lines=1,
        font_size=18,
        font_appearance=R.style.ClassiFont_Light,
        text_alignment=Gravity.LEFT
    )}
}
