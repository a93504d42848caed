/*
 * Wraps one image entry, reading its image string and link from the JSON object when it is
 * constructed.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiImageParticle(val obj: JSONObject) {
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
}
