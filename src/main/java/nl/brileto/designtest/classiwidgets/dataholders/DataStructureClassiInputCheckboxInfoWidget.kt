package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import nl.brileto.designtest.R
import org.json.JSONObject

class DataStructureClassiInputCheckboxInfoWidget(val obj: JSONObject) {

    /**
     * Structure-related
     */
    // Structure
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * optBoolean gives false when the key is missing or the value is neither a boolean nor
     * "true"/"false" text. State is read the same way, separately.
     */
    val value = obj.optBoolean("value", false)
    val state = obj.optBoolean("state", false)
    /**
     * Empty string is the default when no submit name is given.
     */
    val submit_name = obj.getStringWithDefault("submit_name", "")

    // UI
    val title = obj.getStringWithDefault("title", "")
    /**
     * Title and subtitle are each limited to one line. They differ in size, font weight and colour
     * source.
     */
    val title_style = { node: Node -> WidgetStyle(color = AppColor.textColor(node),
            fontSize = 18,
            maxLines = 1,
            fontResource = R.style.ClassiFont_Medium,
            alignX = 3)}

    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(color = AppColor.subtitleColor(node),
            fontSize = 14,
            maxLines = 1,
            fontResource = R.style.ClassiFont_Regular,
            alignX = 3)}

}
