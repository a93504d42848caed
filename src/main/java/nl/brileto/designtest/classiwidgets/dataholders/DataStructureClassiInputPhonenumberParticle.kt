/*
 * Adds four text fields for a phone-number input to the shared particle fields, each defaulting to
 * an empty string.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputPhonenumberParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {


    val message: String = obj.getStringWithDefault("message", "")

    val placeholder: String = obj.getStringWithDefault("placeholder", "")

    val text: String = obj.getStringWithDefault("text", "")

    val value: String = obj.getStringWithDefault("value", "")
}
