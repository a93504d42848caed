/*
 * Wraps one person entry taken from a JSON object. Image, title and link are read once at
 * construction, and nested icon objects become DataStructureClassiIconParticle instances. Each
 * *_style function builds a WidgetStyle for a given Node, and the text and icon colors come from
 * AppColor for that node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonParticle(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val image_style = fun(node: Node): WidgetStyle { return WidgetStyle(font_size = 80) }
    val title = obj.getStringWithDefault("title", "")
    val title_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 2, font_appearance = R.style.ClassiFont_Regular, text_alignment = 17) }
    val link = obj.optLink("link")
    /**
     * bigIcon stays null when big_icon is absent or not an object, because optJSONObject then
     * returns null and the let block is skipped.
     */
    val bigIcon = obj.optJSONObject("big_icon")?.let { jsonObject ->
        DataStructureClassiIconParticle(jsonObject)
    }
    val bigIcon_style = fun(node: Node): WidgetStyle { return WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.brandBackground(node), font_size = 20) }
    /**
     * Each object returned for small_icons becomes its own icon particle.
     */
    val smallIcons = obj.getJSONObjectArray("small_icons").map { DataStructureClassiIconParticle(it) }
    val smallIcons_style = fun(node: Node): WidgetStyle { return WidgetStyle(font_size = 14) }
}
