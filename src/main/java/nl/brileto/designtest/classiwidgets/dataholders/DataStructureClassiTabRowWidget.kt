/*
 * Maps the "tabs" JSON array into tab particles, one for each element and in array order.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

internal class DataStructureClassiTabRowWidget(val obj: JSONObject) {
    val tabs: List<DataStructureClassiTabParticle> = obj.getJSONObjectArray("tabs").map { DataStructureClassiTabParticle(it) }
}
