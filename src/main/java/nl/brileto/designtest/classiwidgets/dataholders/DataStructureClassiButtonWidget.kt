/*
 * Reads one button's link, validation flag, text style and title from a JSON object at
 * construction, and supplies a function that builds the title's WidgetStyle from a Node.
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

class DataStructureClassiButtonWidget(val obj: JSONObject) {
    val link: Link = obj.optLink("link")
    /**
     * optBoolean gives false when "needs_validation" is absent or cannot be read as a boolean.
     */
    val needsValidation: Boolean = obj.optBoolean("needs_validation", false)
    val textStyle: String = obj.getStringWithDefault("text_style", "default")
    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.textColor(it), null, 18, 1, R.style.ClassiFont_Medium, 17)
    }
}
