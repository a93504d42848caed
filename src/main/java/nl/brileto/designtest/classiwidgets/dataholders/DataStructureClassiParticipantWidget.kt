/*
 * Parses one participant entry from a JSONObject when constructed, turning it into an optional
 * icon, an image, a link, a subtitle and a title. Every field except link has a matching style
 * lambda. Each lambda builds a new WidgetStyle only when it is called with a Node, so
 * node-dependent AppColor values are looked up for that node at that time.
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

@Suppress("unused")
class DataStructureClassiParticipantWidget(val obj: JSONObject) {

    /**
     * optJSONObject gives null when "icon" is missing or is not an object, so icon is null rather
     * than throwing.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")

    /**
     * The text and background colors depend on the node. Only the font size is fixed.
     */
    val icon_style : (Node) -> WidgetStyle =
        { WidgetStyle(AppColor.invertedTextColor(it), AppColor.contrastColor(it), font_size = 15) }

    val image_style : (Node) -> WidgetStyle =
        { WidgetStyle(font_size = 40) }

    val subtitle_style : (Node) -> WidgetStyle =
        { WidgetStyle(AppColor.subtitleColor(it), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }

    val title_style : (Node) -> WidgetStyle =
        { WidgetStyle(AppColor.textColor(it), font_size = 18, max_lines = 1, font_appearance =  R.style.ClassiFont_Regular, text_alignment = 3) }

}
