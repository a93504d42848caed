/*
 * Adds placeholder and value strings, both defaulting to empty, to the shared particle fields.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputStopsafterParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {


    val placeholder: String = obj.getStringWithDefault("placeholder", "")

    val value: String = obj.getStringWithDefault("value", "")
}
