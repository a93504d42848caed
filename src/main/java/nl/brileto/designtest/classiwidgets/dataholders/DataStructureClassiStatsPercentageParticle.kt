/*
 * Stats particle that adds a percentage as a plain Int, 0 when the key is missing.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import org.json.JSONObject

internal class DataStructureClassiStatsPercentageParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val percentage : Int = obj.optInt("percentage", 0)
}
