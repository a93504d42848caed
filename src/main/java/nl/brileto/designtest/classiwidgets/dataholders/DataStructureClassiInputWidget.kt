/*
 * Builds the input particle of a widget from its optional "input" JSON object, choosing a particle
 * class by the "widget-type" string. The choice is made once in init. The result is stored in
 * input, which is null when "input" is absent. An unknown type is logged and falls back to the
 * base particle class, so callers must check the concrete type before reading subtype fields.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DataStructureClassiInputWidget (val obj: JSONObject) {

    val input: DataStructureClassiInputParticle?

    init {
        input = obj.optJSONObject("input")?.let {
            // getString throws a JSONException when "widget-type" is missing, so such an input
            // fails construction instead of reaching the else branch.
            when {
                it.getString("widget-type") == "classi_input_address_particle" -> DataStructureClassiInputAddressParticle(it)
                it.getString("widget-type") == "classi_input_checkbox_particle" -> DataStructureClassiInputCheckboxParticle(it)
                it.getString("widget-type") == "classi_input_datetime_particle" -> DataStructureClassiInputDatetimeParticle(it)
                it.getString("widget-type") == "classi_input_phonenumber_particle" -> DataStructureClassiInputPhonenumberParticle(it)
                it.getString("widget-type") == "classi_input_select_particle" -> DataStructureClassiInputSelectParticle(it)
                it.getString("widget-type") == "classi_input_stopsafter_particle" -> DataStructureClassiInputStopsafterParticle(it)
                it.getString("widget-type") == "classi_input_text_particle" -> DataStructureClassiInputTextParticle(it)
                else -> {
                    AlmaLog.e("Unknown particle ${it.getString("widget-type")}")
                    DataStructureClassiInputParticle(it)
                }
            }
        }

    }

}
