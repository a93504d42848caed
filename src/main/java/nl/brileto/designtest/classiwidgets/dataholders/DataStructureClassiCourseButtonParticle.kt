/*
 * Holds one course button, built from the same JSON object that the base course particle receives,
 * so the block widget can store it as a general course particle. The background color, icon, link
 * and title are read once, at construction. Each has a style lambda that is resolved against a
 * Node when it is called.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiCourseButtonParticle(val obj: JSONObject) : DataStructureClassiCourseParticle(obj) {

    val backgroundColor : AppColor? = obj.optColor("background_color")
    /**
     * The style's background is taken from the node's highlight color each time it is called.
     */
    val backgroundColor_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(background_color = AppColor.highlightColor(node))
    }
    val icon : String =  obj.getStringWithDefault("icon", "")
    /**
     * Ignores the node, so every button icon gets the same size.
     */
    val icon_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(font_size = 30)
    }
    val link: Link = obj.optLink("link")
    val title : String =  obj.getStringWithDefault("title", "")
    /**
     * Allows two title lines, where the badge's style lambdas cap their text at one.
     */
    val title_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 18, max_lines = 2, font_appearance = R.style.ClassiFont_Regular, text_alignment = 17)
    }
}
