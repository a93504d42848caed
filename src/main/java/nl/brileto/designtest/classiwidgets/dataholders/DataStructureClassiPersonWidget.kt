/*
 * Holds the data for a single person row, read from a JSON object. String fields and the link are
 * read once at construction. Each style function builds a WidgetStyle for a Node, with text colors
 * taken from AppColor.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonWidget(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val image_style = fun(node: Node): WidgetStyle { return WidgetStyle(font_size = 40) }
    /**
     * When image_shape is missing, the shape falls back to round, whereas the other strings here
     * fall back to an empty string.
     */
    val imageShape = obj.getStringWithDefault("image_shape", "round")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }
    val title = obj.getStringWithDefault("title", "")
    val title_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Regular, text_alignment = 3) }
}
