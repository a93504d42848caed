/*
 * Wraps a JSON object whose "buttons" array is mapped, element by element and in order, to
 * DataStructureClassiButtonWidget holders at construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiButtonRowWidget(val obj: JSONObject) {
    val buttons: List<DataStructureClassiButtonWidget> = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonWidget(it) }
}
