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
     * Null when "badge" is absent or is not a JSON object, so callers must handle a widget without
     * a badge.
     */
    val badge : DataStructureClassiBadgeParticle? = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    /**
     * Styles are lambdas so colours are read from the given node each time they are invoked, not
     * fixed when this object is built.
     */
    val badge_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(AppColor.invertedTextColor(node), AppColor.highlightColor(node), textSizeSp = 10, maxLines = 1, fontStyle = R.style.ClassiFont_Medium, textAlignment = 17)
    }
    val image : String =  obj.getStringWithDefault("image", "")
    val image_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(textSizeSp = 80)
    }
    val link: Link = obj.optLink("link")
    val subtitle : String =  obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(textColor = AppColor.placeholderColor(node), textSizeSp = 14, maxLines = 1, textAlignment = 3)
    }
    val title : String =  obj.getStringWithDefault("title", "")
    val title_style: (node: Node) -> (WidgetStyle) = { node ->
        WidgetStyle(textColor = AppColor.textColor(node), textSizeSp = 18, maxLines = 1, fontStyle = R.style.ClassiFont_Medium, textAlignment = 3)
    }
}
