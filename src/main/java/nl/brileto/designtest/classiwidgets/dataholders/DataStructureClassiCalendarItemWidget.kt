/*
 * Reads one calendar item from a JSON object: its badge and icon arrays become particle lists, and
 * the other fields are strings, a link and a state flag, all fixed at construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiCalendarItemWidget(val obj: JSONObject) {
    val badges: List<DataStructureClassiBadgeParticle> = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    val icons: List<DataStructureClassiIconParticle> = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    /**
     * optBoolean yields true when "state" is missing or cannot be read as a boolean.
     */
    val state: Boolean = obj.optBoolean("state", true)
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")
}
