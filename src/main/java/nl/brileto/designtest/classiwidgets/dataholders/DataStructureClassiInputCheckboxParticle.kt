/*
 * Adds a boolean checkbox value to the input particle, false when the "value" key is absent.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import org.json.JSONObject

class DataStructureClassiInputCheckboxParticle(val obj: JSONObject): DataStructureClassiInputParticle(obj) {

    // Structure
    val value = obj.optBoolean("value", false)

}
