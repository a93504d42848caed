/*
 * Wraps one entry of a select particle's options array, reading link, title and value once at
 * construction, with empty strings for missing keys.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiInputSelectOptionParticle(val obj: JSONObject) {


    val link: Link = obj.optLink("link")

    val title: String = obj.getStringWithDefault("title", "")

    val value: String = obj.getStringWithDefault("value", "")

}
