/*
 * Holds an in-page search widget's placeholder and optional icon, read from JSON at construction.
 * Both style functions take their text colour from AppColor.placeholderColor for the given node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import nl.brileto.designtest.R
import org.json.JSONObject

class DataStructureClassiInpageSearchWidget(val obj: JSONObject) {

    // UI
    val icon: DataStructureClassiIconParticle?
    val placeholder = obj.getStringWithDefault("placeholder", "")

    // Styling
    val placeholder_style = { node: Node -> WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 18,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = 3)}

    val icon_style = { node: Node -> WidgetStyle(
            text_color = AppColor.placeholderColor(node))}

    init {
        // icon stays null when the JSON has no "icon" object, so users of this class must handle a
        // missing icon.
        icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    }

}
