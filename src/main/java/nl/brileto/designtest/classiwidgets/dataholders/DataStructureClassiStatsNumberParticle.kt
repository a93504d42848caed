/*
 * Stats particle that adds a single number, which reads 0 when its key is missing.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import org.json.JSONObject

internal class DataStructureClassiStatsNumberParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val number : Int = obj.optInt("number", 0)
}
