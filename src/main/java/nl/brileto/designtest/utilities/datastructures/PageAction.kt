/*
 * Pairs a pattern string with a Link, built by fromJson from a JSON object's "pattern" and "link"
 * entries; toString prints both fields.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class PageAction(val pattern: String, val link: Link)
{
    companion object
    {
        // Given to getStringWithDefault as the default when fromJson reads the pattern.
        const val CURRENT_PAGE = "CURRENT_PAGE"

        fun fromJson(json: JSONObject): nl.brileto.designtest.utilities.datastructures.PageAction
        {
            return nl.brileto.designtest.utilities.datastructures.PageAction(
                    json.getStringWithDefault("pattern", CURRENT_PAGE),
                    json.optLink("link")
            )
        }
    }

    override fun toString(): String
    {
        return "PageAction(pattern = '$pattern',link = $link)"
    }
}
