/*
 * Stats particle that adds an amount, a total and an unlimited-total flag, which read 0, 0 and
 * false when missing.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import org.json.JSONObject

internal class DataStructureClassiStatsAmountParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val amount : Int = obj.optInt("amount", 0)
    val total : Int = obj.optInt("total", 0)
    val totalIsUnlimited : Boolean = obj.optBoolean("total_is_unlimited", false)
}
