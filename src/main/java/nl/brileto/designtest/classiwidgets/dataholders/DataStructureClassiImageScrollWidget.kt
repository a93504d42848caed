/*
 * Turns each object in the JSON "images" array into an image particle and pairs them with one
 * fixed style.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiImageScrollWidget(val obj: JSONObject) {

    val images: List<DataStructureClassiImageParticle> = obj.getJSONObjectArray("images").map { DataStructureClassiImageParticle(it) }
    /**
     * Ignores the node, so every node gets font size 60.
     */
    val images_style: (n: Node) -> WidgetStyle = {n -> WidgetStyle(font_size = 60) }

}
