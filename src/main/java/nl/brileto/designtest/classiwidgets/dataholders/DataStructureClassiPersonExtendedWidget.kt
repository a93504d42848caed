/*
 * Parses an extended person entry from a JSONObject when constructed into an optional button, a
 * list of icons, an image, an optional image icon, a link and a title. Every field except link has
 * a style lambda taking a Node. Only the button and title styles read colors from AppColor for
 * that node. The others fix just a font size.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonExtendedWidget(val obj: JSONObject) {

    /**
     * Null when "button" is missing or is not an object.
     */
    val button = obj.optJSONObject("button")?.let { DataStructureClassiButtonParticle(it) }
    /**
     * Each object in the "icons" array becomes its own icon particle, kept in array order.
     */
    val icons: List<DataStructureClassiIconParticle> = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    /**
     * Read from the JSON key "image_icon". Its style is imageIcon_style.
     */
    val imageIcon = obj.optJSONObject("image_icon")?.let { DataStructureClassiIconParticle(it) }
    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")


    /**
     * The button color is the node's placeholder color, at font size 30.
     */
    val button_style : (Node) -> WidgetStyle =
        { WidgetStyle(AppColor.placeholderColor(it), font_size = 30) }

    val icons_style : (Node) -> WidgetStyle =
        { WidgetStyle(font_size = 20) }

    val image_style : (Node) -> WidgetStyle =
        { WidgetStyle(font_size = 44) }

    val imageIcon_style : (Node) -> WidgetStyle =
        { WidgetStyle(font_size = 30) }

    val title_style : (Node) -> WidgetStyle =
        { WidgetStyle(AppColor.textColor(it), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Regular, text_alignment = 3) }

}
