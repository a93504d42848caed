/*
 * Holds a calendar entry read from a JSON object, with the same badges, icons, image, link, state,
 * subtitle and title as the calendar item holder plus an extra line1 string, each read once at
 * construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiCalendarParticle(val obj: JSONObject) {
    val badges: List<DataStructureClassiBadgeParticle> = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    val icons: List<DataStructureClassiIconParticle> = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    val line1: String = obj.getStringWithDefault("line1", "")
    val link: Link = obj.optLink("link")
    /**
     * A missing or non-boolean "state" gives true.
     */
    val state: Boolean = obj.optBoolean("state", true)
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")
}
