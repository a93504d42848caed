/*
 * Holds the parsed content of a centred heading: an optional icon, an image, two secondary lines
 * and a title. Each is read once from the JSON object when it is constructed. Each field has a
 * style lambda with a Node receiver that returns a new WidgetStyle on every call, and the text
 * colours are looked up through AppColor for that Node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingWidget(val obj: JSONObject) {
    /**
     * optJSONObject from org.json yields null when the key is absent or is not an object, so icon
     * stays null instead of throwing.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val icon_style: Node.() -> WidgetStyle = {
        WidgetStyle(font_size = 23)
    }

    val image: String = obj.getStringWithDefault("image", "")
    val image_style: Node.() -> WidgetStyle = {
        WidgetStyle(font_size = 40)
    }

    val line1: String = obj.getStringWithDefault("line1", "")
    val line1_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.placeholderColor(this),
            max_lines = 1,
            font_size = 14,
            font_appearance = R.style.ClassiFont_Regular,
            text_alignment = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }

    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.placeholderColor(this),
            max_lines = 1,
            font_size = 14,
            font_appearance = R.style.ClassiFont_Regular,
            text_alignment = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }

    val title: String = obj.getStringWithDefault("title", "")
    val title_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.textColor(this),
            max_lines = 1,
            font_size = 18,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }
}
