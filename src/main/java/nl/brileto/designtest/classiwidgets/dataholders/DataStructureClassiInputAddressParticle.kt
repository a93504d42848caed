/*
 * Extends the input particle with postal code, home number, street and city, each read as a string
 * from its own JSON key at construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputAddressParticle(val obj: JSONObject): DataStructureClassiInputParticle(obj) {

    /**
     * Structure-related
     */

    val valuePostalCode = obj.getStringWithDefault("value_postal_code", "")
    val valueHomeNumber = obj.getStringWithDefault("value_home_number", "")
    val valueStreet = obj.getStringWithDefault("value_street", "")
    val valueCity = obj.getStringWithDefault("value_city", "")

}
