package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiPersonWidget(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val image_style = fun(node: Node): WidgetStyle { return WidgetStyle(width = 40) }
    /**
     * Unlike the other text fields, this one defaults to "round" rather than an empty string.
     */
    val imageShape = obj.getStringWithDefault("image_shape", "round")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    /**
     * Like the title, the subtitle has height 1, but it uses the light font and the node's
     * subtitle colour.
     */
    val subtitle_style = fun(node: Node): WidgetStyle { return WidgetStyle(textColor = AppColor.subtitleColor(node), width = 14, height = 1, fontStyle = R.style.ClassiFont_Light, maxLines = 3) }
    val title = obj.getStringWithDefault("title", "")
    val title_style = fun(node: Node): WidgetStyle { return WidgetStyle(textColor = AppColor.textColor(node), width = 18, height = 1, fontStyle = R.style.ClassiFont_Regular, maxLines = 3) }
}
