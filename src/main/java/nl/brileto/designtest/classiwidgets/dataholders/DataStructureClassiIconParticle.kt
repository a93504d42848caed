/*
 * Reads an icon's background colour, its colour and its icon string from one JSON object when it
 * is constructed.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiIconParticle(val obj: JSONObject) {
    val backgroundColor = obj.optColor("background_color")
    val color = obj.optColor("color")
    val icon = obj.getStringWithDefault("icon", "")
}
