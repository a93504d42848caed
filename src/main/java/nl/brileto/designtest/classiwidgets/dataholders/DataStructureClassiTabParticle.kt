/*
 * Reads one tab's background color, link and title from JSON, and builds the title style on demand
 * for a given Node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

internal class DataStructureClassiTabParticle(val obj: JSONObject) {
    /**
     * Null when no color is read, so callers must handle the absent case.
     */
    val backgroundColor : AppColor? = obj.optColor("background_color")
    val link : Link = obj.optLink("link")
    val title : String = obj.getStringWithDefault("title", "")
    /**
     * Uses the inverted text color instead of the normal one; each call builds a new WidgetStyle
     * from the Node that is passed in.
     */
    val title_style : (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.invertedTextColor(it), font_size = 18, max_lines = 1, font_appearance = nl.brileto.designtest.R.style.ClassiFont_Medium, text_alignment = 17)
    }
}
