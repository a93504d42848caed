/*
 * Holds one button entry read from a JSON object, with its icon, link and title each read once
 * when the object is constructed.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiButtonParticle(val obj: JSONObject) {
    val icon: String = obj.getStringWithDefault("icon", "")
    val link: Link = obj.optLink("link")
    val title: String = obj.getStringWithDefault("title", "")
}
