/*
 * Reads a scan widget's fields from a JSON object once, at construction, and exposes a function
 * that builds the title's WidgetStyle for whichever Node is passed in.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

internal class DataStructureClassiScanWidget(val obj: JSONObject) {
    /**
     * Null when "icon" is absent or is not a JSON object, because optJSONObject then returns null
     * and the let block is skipped.
     */
    val icon : DataStructureClassiIconParticle? = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val link : Link = obj.optLink("link")
    val submit_name : String = obj.getStringWithDefault("submit_name", "")
    val title : String = obj.getStringWithDefault("title", "")
    val title_style : (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.textColor(it), font_size = 20, max_lines = 1, font_appearance = nl.brileto.designtest.R.style.ClassiFont_Medium, text_alignment = 17)
    }
}
