/*
 * Reads an image widget's image, shape and padding from JSON; padding falls back to 45 when
 * missing or not numeric.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiImageWidget(val obj: JSONObject) {

    val image: String = obj.getStringWithDefault("image", "")

    val shape: String = obj.getStringWithDefault("shape", "default")
    val padding: Int = obj.optInt("padding", 45)

}
