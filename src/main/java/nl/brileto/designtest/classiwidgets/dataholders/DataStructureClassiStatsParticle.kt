/*
 * Base of every stats particle; Kotlin runs this initializer before a subclass's own fields, so
 * link and title are always read first. The scroll widget also creates it directly for unknown
 * types.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

internal open class DataStructureClassiStatsParticle(obj: JSONObject) {
    val link : Link = obj.optLink("link")
    val title : String = obj.getStringWithDefault("title", "")
}
