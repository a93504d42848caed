/*
 * Holds the settings of a big text input, each read once from the JSON with a default when
 * missing, plus a title style built for a given node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInputTextBigWidget(val obj: JSONObject) {

    /**
     * The keyboard type defaults to "text"; the other strings default to empty.
     */
    val keyboardType: String = obj.getStringWithDefault("keyboard_type", "text")

    /**
     * multiline is false unless the JSON sets it.
     */
    val multiline: Boolean = obj.optBoolean("multiline", false)

    val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")

    val placeholder: String = obj.getStringWithDefault("placeholder", "")

    val submit_name: String = obj.getStringWithDefault("submit_name", "")

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * The title style is fixed except for its text colour, which comes from the node it is given:
     * size 18, a single line, the light font, and text alignment 3.
     */
    val title_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }

    val value: String = obj.getStringWithDefault("value", "")
}
