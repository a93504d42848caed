/*
 * Holds separator spacing and shape read from JSON; both paddings fall back to 0 and the shape to
 * "default" when their keys are missing.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

internal class DataStructureClassiSeparatorWidget(val obj: JSONObject) {
    val paddingBottom : Int = obj.optInt("padding_bottom", 0)
    val paddingTop : Int = obj.optInt("padding_top", 0)
    val shape : String = obj.getStringWithDefault("shape", "default")
}
