/*
 * Holds a checkbox info widget's submit name, change link, flags, title and subtitle, read from
 * JSON at construction. Its two style functions differ in colour source, size and font weight, and
 * both limit text to one line.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import nl.brileto.designtest.R
import org.json.JSONObject

class DataStructureClassiInputCheckboxInfoWidget(val obj: JSONObject) {

    /**
     * Structure-related
     */
    // Structure
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * value and state are separate flags, and each falls back to false when its key is missing or
     * can't be read as a boolean.
     */
    val value = obj.optBoolean("value", false)
    val state = obj.optBoolean("state", false)
    val submit_name = obj.getStringWithDefault("submit_name", "")

    // UI
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = 3)}

    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(text_color = AppColor.subtitleColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Regular,
            text_alignment = 3)}

}
