/*
 * Holds a text block and its show-more label read from JSON, with a separate function for each
 * that builds its WidgetStyle from a given Node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

internal class DataStructureClassiTextWidget(val obj: JSONObject) {
    /**
     * Falls back to 4 lines when "max_lines" is missing or is not a number.
     */
    val maxLines : Int = obj.optInt("max_lines", 4)
    val showMoreText : String = obj.getStringWithDefault("show_more_text", "")
    val showMoreText_style : (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.baseColor(it), font_size = 18, max_lines = 1, font_appearance = nl.brileto.designtest.R.style.ClassiFont_Regular, text_alignment = 3)
    }
    val text : String = obj.getStringWithDefault("text", "")
    /**
     * Passes no max_lines, unlike the show-more style, which is limited to 1.
     */
    val text_style : (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.textColor(it), font_size = 18, font_appearance = nl.brileto.designtest.R.style.ClassiFont_Light, text_alignment = 3)
    }
}
