/*
 * Stats particle that adds an amount, 0 when missing, and a currency string read with an empty
 * default.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

internal class DataStructureClassiStatsCurrencyParticle(val obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val amount : Int = obj.optInt("amount", 0)
    val currency : String = obj.getStringWithDefault("currency", "")
}
