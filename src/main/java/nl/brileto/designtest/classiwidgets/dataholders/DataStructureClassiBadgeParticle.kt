/*
 * Reads a badge's title and icon, defaulting to empty strings, and its two optional colours from a
 * JSON object at construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor

import org.json.JSONObject

class DataStructureClassiBadgeParticle(val obj: JSONObject){

    val title = obj.getStringWithDefault("title", "")

    val icon = obj.getStringWithDefault("icon", "")

    val textColor = obj.optColor("text_color")

    val backgroundColor = obj.optColor("background_color")

}
