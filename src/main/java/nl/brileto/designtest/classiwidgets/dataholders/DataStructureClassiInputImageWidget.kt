/*
 * Reads one JSON object into fixed fields for an image input widget, each read once at
 * construction with a default passed for absent keys. Text fields come with style lambdas that
 * take a Node, so colors are looked up from that node when the style is built, not at parse time.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInputImageWidget(val obj: JSONObject) {

    val editTitle: String = obj.getStringWithDefault("edit_title", "")
    /**
     * Each call of this lambda builds a new WidgetStyle for the given node, so callers need the
     * node they render for before styling.
     */
    val editTitle_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.baseColor(node), font_size = 14, max_lines = 2, font_appearance = R.style.ClassiFont_Regular, text_alignment = 17) }

    val link: Link = obj.optLink("link")

    val newIcon: String = obj.getStringWithDefault("new_icon", "")
    val newIcon_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 44) }

    val newTitle: String = obj.getStringWithDefault("new_title", "")
    val newTitle_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 18, max_lines = 2, font_appearance = R.style.ClassiFont_Regular, text_alignment = 17) }

    val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")

    /**
     * Unlike the other strings here, "round" is passed as the fallback instead of an empty string.
     */
    val shape: String = obj.getStringWithDefault("shape", "round")

    val state: Boolean = obj.optBoolean("state", false)

    val submit_name: String = obj.getStringWithDefault("submit_name", "")

    val uploadedImage: String = obj.getStringWithDefault("uploaded_image", "")

    /**
     * org.json's optInt returns 0 when "value" is missing or cannot be coerced to an int.
     */
    val value: Int = obj.optInt("value", 0)
}
