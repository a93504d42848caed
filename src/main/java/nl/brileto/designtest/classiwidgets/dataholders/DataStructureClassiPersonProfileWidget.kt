/*
 * Holds the data for a person profile header, read from a JSON object. Image, title, subtitle and
 * link are read once at construction. The style functions build a WidgetStyle per Node when
 * called, so colors follow AppColor for that node while sizes stay fixed.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonProfileWidget(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val image_style = fun(node: Node): WidgetStyle { return WidgetStyle(font_size = 60) }
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }
    val title = obj.getStringWithDefault("title", "")
    /**
     * Title and subtitle differ in color, size and font weight but share the one-line limit and
     * the alignment value.
     */
    val title_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.textColor(node), font_size = 26, max_lines = 1, font_appearance = R.style.ClassiFont_Bold, text_alignment = 3) }
}
