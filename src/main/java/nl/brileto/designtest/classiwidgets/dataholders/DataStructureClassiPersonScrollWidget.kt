/*
 * Turns the persons array of a JSON object into DataStructureClassiPersonParticle instances, one
 * per element.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiPersonScrollWidget(val obj: JSONObject) {
    val persons = obj.getJSONObjectArray("persons").map { DataStructureClassiPersonParticle(it) }
}
