/*
 * Reads one input-text widget's settings from a JSONObject, each field fixed once at construction,
 * so later edits to obj do not show here. The two style properties are functions: each call builds
 * a new WidgetStyle for the Node it is given, with the colour taken from AppColor for that node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInputTextOverridableWidget(val obj: JSONObject) {

    val formatName: String = obj.getStringWithDefault("format_name", "text")
    val formatType: String = obj.getStringWithDefault("format_type", "text")
    val keyboardType: String = obj.getStringWithDefault("keyboard_type", "text")

    /**
     * optBoolean gives false when the key is missing, and also when the value is neither a boolean
     * nor the string "true".
     */
    val multiline: Boolean = obj.optBoolean("multiline", false)

    val parentValueText: String = obj.getStringWithDefault("parent_value_text", "")

    val placeholder: String = obj.getStringWithDefault("placeholder", "")

    val submitNameOverride: String = obj.getStringWithDefault("submit_name_override", "")
    val submitNameText: String = obj.getStringWithDefault("submit_name_text", "")

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Only the colour and font size (18 here, 14 for the override) differ between the two styles.
     */
    val title_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }

    val titleOverride: String = obj.getStringWithDefault("title_override", "")
    val titleOverride_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }

    val valueOverride: Boolean = obj.optBoolean("value_override", false)
    val valueText: String = obj.getStringWithDefault("value_text", "")
}
