/*
 * Turns a track widget's JSON object into display fields: a title, three text lines, an image, a
 * link, a list of icons, and an optional badge and buttons, most paired with a style lambda.
 * Nested objects go to the particle classes' constructors. Styles are resolved only when called
 * with a Node, so colors follow that node through AppColor while sizes, line limits, fonts and
 * alignment are fixed here. Every field is a val set once in init.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiTrackWidget(val obj:JSONObject) {
    val bottomRightBadge: DataStructureClassiBadgeParticle?
    val bottomRightBadge_style: (node: Node) -> WidgetStyle
    val bottomRightButton: DataStructureClassiButtonParticle?
    val bottomRightButton_style: (node: Node) -> WidgetStyle
    val icons: List<DataStructureClassiIconParticle>
    val image: String
    val image_style: (node: Node) -> WidgetStyle
    val line1: String
    val line1_style: (node: Node) -> WidgetStyle
    val line2: String
    val line2_style: (node: Node) -> WidgetStyle
    val line3: String
    val line3_style: (node: Node) -> WidgetStyle
    val link: Link
    val title: String
    val title_style: (node: Node) -> WidgetStyle
    val topRightButton: DataStructureClassiButtonParticle?
    val topRightButton_style: (node: Node) -> WidgetStyle

    init{
        // optJSONObject yields null when the key is absent or not an object, so the badge stays
        // null instead of throwing; the same holds for both buttons.
        bottomRightBadge = obj.optJSONObject("bottom_right_badge")?.run(::DataStructureClassiBadgeParticle)
        // The badge and the bottom-right button share colors, font and centering, and differ only
        // in size, 10 versus 12.
        bottomRightBadge_style = { node-> WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.placeholderColor(node), font_size = 10, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = Gravity.CENTER) }
        bottomRightButton = obj.optJSONObject("bottom_right_button")?.run(::DataStructureClassiButtonParticle)
        bottomRightButton_style =  { node-> WidgetStyle(text_color = AppColor.invertedTextColor(node), background_color = AppColor.placeholderColor(node), font_size = 12, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = Gravity.CENTER) }
        // Each object returned by getJSONObjectArray becomes one icon particle, in the same order.
        icons = obj.getJSONObjectArray("icons").map(  { DataStructureClassiIconParticle(it) } )
        image = obj.getStringWithDefault("image", "")
        // Only font_size is set for the image, so the other WidgetStyle fields keep their defaults
        // and the node is not used.
        image_style =  { node-> WidgetStyle(font_size = 60) }
        line1 = obj.getStringWithDefault("line1", "")
        line1_style =  { node-> WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Regular, text_alignment = Gravity.LEFT) }
        line2 = obj.getStringWithDefault("line2", "")
        line2_style =  { node-> WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Regular, text_alignment = Gravity.LEFT) }
        line3 = obj.getStringWithDefault("line3", "")
        // Unlike line1 and line2, the third line uses the placeholder color and a light font.
        line3_style =  { node-> WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = Gravity.LEFT) }
        link = obj.optLink("link")
        title = obj.getStringWithDefault("title", "")
        title_style = { node-> WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 2, font_appearance = R.style.ClassiFont_Medium, text_alignment = Gravity.LEFT) }
        topRightButton = obj.optJSONObject("top_right_button")?.run(::DataStructureClassiButtonParticle)
        // The top-right button draws the base color on the background color at size 45, with no
        // line limit, font or alignment given.
        topRightButton_style ={ node-> WidgetStyle(text_color = AppColor.baseColor(node), background_color = AppColor.backgroundColor(node), font_size = 45) }
    }
}
