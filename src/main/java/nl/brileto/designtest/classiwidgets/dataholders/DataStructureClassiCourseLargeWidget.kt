/*
 * Builds the large course widget's content from a JSONObject once, in the constructor. It does not
 * extend DataStructureClassiCourseParticle as the item particle does. Missing texts become empty
 * strings, and missing nested badge or icon objects become null. Each piece's style is a lambda
 * that is resolved only when it is called with a Node.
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

class DataStructureClassiCourseLargeWidget(val obj: JSONObject) {

    val title : String = obj.getStringWithDefault("title","")
    val title_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), null,20, 2, R.style.ClassiFont_Medium, 3)
    }
    val subtitle : String = obj.getStringWithDefault("subtitle","")
    val subtitle_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.baseColor(node), null,14, 1, R.style.ClassiFont_Light, 3)
    }
    val image : String = obj.getStringWithDefault("image","")
    val image_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 150)
    }
    /**
     * This is null unless "badge" holds a JSON object. badge_style does not check it.
     */
    val badge : DataStructureClassiBadgeParticle? = obj.optJSONObject("badge")?.let { json ->
        DataStructureClassiBadgeParticle(json)
    }
    /**
     * The background is the highlight colour, where the item particle's button uses the base
     * colour.
     */
    val badge_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.invertedTextColor(node), AppColor.highlightColor(node),10, 1, R.style.ClassiFont_Medium, 17)
    }
    val line1 : String = obj.getStringWithDefault("line1","")
    val line1_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), null,14, 1, R.style.ClassiFont_Light, 3)
    }
    /**
     * This uses the same style as line1, but line2 can also carry an icon.
     */
    val line2 : String = obj.getStringWithDefault("line2","")
    val line2_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), null,14, 1, R.style.ClassiFont_Light, 3)
    }
    /**
     * The value is read from the JSON key "line2_icon", not from "line2Icon".
     */
    val line2Icon : DataStructureClassiIconParticle? = obj.optJSONObject("line2_icon")?.let { json ->
        DataStructureClassiIconParticle(json)
    }
    /**
     * Only the colour and font_size are set. The other WidgetStyle parameters keep their defaults.
     */
    val line2Icon_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.baseColor(node),font_size = 20)
    }
    val link : Link = obj.optLink("link")

}
