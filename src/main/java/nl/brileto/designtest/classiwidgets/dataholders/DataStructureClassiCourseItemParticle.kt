/*
 * Reads one course item from a JSONObject once, in the constructor, into read-only fields. Each
 * text or image field is paired with a style lambda. The lambda builds a new WidgetStyle from the
 * Node passed to it, so the colours follow whichever node the caller supplies.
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

class DataStructureClassiCourseItemParticle(val obj: JSONObject) : DataStructureClassiCourseParticle(obj) {

    /**
     * If "title" is missing, the value falls back to the given default, the empty string, instead
     * of null.
     */
    val title : String = obj.getStringWithDefault("title","")
    val title_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.textColor(node), null,18, 1, R.style.ClassiFont_Bold, 3)
    }
    val subtitle : String = obj.getStringWithDefault("subtitle","")
    val subtitle_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.baseColor(node), null,16, 1, R.style.ClassiFont_Regular)
    }
    val image : String = obj.getStringWithDefault("image","")
    val image_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 140)
    }
    /**
     * This is null when "button" is missing or is not a JSON object. button_style does not check
     * it.
     */
    val button : DataStructureClassiButtonParticle? = obj.optJSONObject("button")?.let { json ->
        DataStructureClassiButtonParticle(json)
    }
    /**
     * The colours are inverted text on the base colour, the reverse of subtitle_style's
     * base-coloured text.
     */
    val button_style : (node : Node) -> WidgetStyle = { node ->
        WidgetStyle(AppColor.invertedTextColor(node), AppColor.baseColor(node),12, 1, R.style.ClassiFont_Medium, 17)
    }

    val link : Link = obj.optLink("link")

}
