/*
 * Wraps a JSON object as a cloud of buttons: each element of its "buttons" array becomes a
 * DataStructureClassiButtonParticle, in order, when the holder is built.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiButtonCloudWidget(val obj: JSONObject) {
    val buttons: List<DataStructureClassiButtonParticle> = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }

    /**
     * The lambda runs anew on each call, so the colors follow whichever Node is passed rather than
     * being fixed at construction.
     */
    val buttons_style: (node: Node) -> WidgetStyle = {
        WidgetStyle(AppColor.baseColor(it), AppColor.transparentColor(it), 18, 1, R.style.ClassiFont_Light, 17)
    }
}
