/*
 * Turns a course-badge JSON object into read-only fields that are filled once, when the object is
 * built. Each content field is paired with a style lambda that builds a WidgetStyle for a given
 * Node only when it is called. Missing text keys fall back to an empty default instead of failing.
 * The caller reads a field and then calls its matching style lambda with the node being drawn.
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

class DataStructureClassiCourseBadgeWidget(val obj: JSONObject) {

    /**
     * Null when "badge" is absent or is not a JSON object, since optJSONObject returns null in
     * those cases; otherwise the nested object becomes its own particle.
     */
    val badge : DataStructureClassiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    /**
     * Colors are looked up from the node on each call, so the badge follows that node's colors
     * rather than fixed ones.
     */
    val badge_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(AppColor.invertedTextColor(node), AppColor.highlightColor(node), font_size = 10, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = 17)
    }
    val image : String =  obj.getStringWithDefault("image", "")
    /**
     * The node is ignored here, so every node gets the same size.
     */
    val image_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(font_size = 80)
    }
    val link: Link = obj.optLink("link")
    val subtitle : String =  obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(text_color = AppColor.placeholderColor(node), font_size = 14, max_lines = 1, text_alignment = 3)
    }
    val title : String =  obj.getStringWithDefault("title", "")
    val title_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = 3)
    }
}
