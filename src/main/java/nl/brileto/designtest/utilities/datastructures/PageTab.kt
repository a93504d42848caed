/*
 * Reads a tab's title and link from a JSON object at construction, passing "Unknown tab" as the
 * title default.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class PageTab(json: JSONObject)
{
    val title = json.getStringWithDefault("title", "Unknown tab")
    val link = json.optLink("link")
}
