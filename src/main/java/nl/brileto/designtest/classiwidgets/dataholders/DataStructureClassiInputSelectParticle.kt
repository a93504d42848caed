/*
 * Builds its options list by wrapping each JSON object from "options" in an option particle, and
 * adds placeholder, type and value strings.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputSelectParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {


    val options: List<DataStructureClassiInputSelectOptionParticle> = obj.getJSONObjectArray("options").map { DataStructureClassiInputSelectOptionParticle(it) }

    val placeholder: String = obj.getStringWithDefault("placeholder", "")

    /**
     * "inline" is the type when the key is absent.
     */
    val type: String = obj.getStringWithDefault("type", "inline")

    val value: String = obj.getStringWithDefault("value", "")
}
