/*
 * Turns the "stats_items" JSON array into typed stats particles, choosing the subclass from each
 * item's "widget-type" string and keeping the array order.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

internal class DataStructureClassiStatsScrollWidget(val obj: JSONObject) {
    val statsItems: List<DataStructureClassiStatsParticle> = obj.getJSONObjectArray("stats_items").map {
        // getString throws JSONException when "widget-type" is missing, so a single such item
        // makes this whole constructor fail.
        when (it.getString("widget-type")) {
            "classi_stats_number_particle" -> DataStructureClassiStatsNumberParticle(it)
            "classi_stats_amount_particle" -> DataStructureClassiStatsAmountParticle(it)
            "classi_stats_icon_particle" -> DataStructureClassiStatsIconParticle(it)
            "classi_stats_percentage_particle" -> DataStructureClassiStatsPercentageParticle(it)
            "classi_stats_currency_particle" -> DataStructureClassiStatsCurrencyParticle(it)
            else -> {
                // An unknown type is logged and kept as a base particle with only link and title,
                // so the item is not dropped from the list.
                AlmaLog.e("Unknown particle " + it.getString("widget-type"))
                return@map DataStructureClassiStatsParticle(it)
            }
        }
    }
}
