/*
 * Stats particle that adds a highlight flag, false when missing, an icon string with an empty
 * default, and an optional icon color.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

internal class DataStructureClassiStatsIconParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val highlight : Boolean = obj.optBoolean("highlight", false)
    val icon : String = obj.getStringWithDefault("icon", "")
    /**
     * Nullable, so code that draws the icon must handle the case where no color is read.
     */
    val iconColor : AppColor? = obj.optColor("icon_color")
}
