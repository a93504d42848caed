/*
 * Eagerly maps every object in the "punches" array, in order, to a
 * DataStructureClassiPunchParticle.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray

import org.json.JSONObject

class DataStructureClassiPunchCardContainerWidget(val obj: JSONObject) {
    val punches = obj.getJSONObjectArray("punches").map { DataStructureClassiPunchParticle(it) }
}
