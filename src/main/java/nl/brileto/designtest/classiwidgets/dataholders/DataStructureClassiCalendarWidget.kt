/*
 * Reads a calendar's settings from a JSON object: each "empty_widgets" entry becomes a Widget via
 * WidgetClassFinder, and the other fields hold week bounds, week label texts, a link and a future
 * flag.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import org.json.JSONException
import org.json.JSONObject

class DataStructureClassiCalendarWidget @Throws(JSONException::class) constructor(val obj: JSONObject) {
    val emptyWidgets: List<Widget> = obj.getJSONObjectArray("empty_widgets").map { WidgetClassFinder.apply(it, null) }
    val future: Boolean = obj.optBoolean("future", true)
    val link: Link = obj.optLink("link")
    /**
     * With neither "min_week" nor "max_week" set, the bounds are -53 and 53, an inclusive span of
     * 107 values.
     */
    val maxWeek: Int = obj.optInt("max_week", 53)
    val minWeek: Int = obj.optInt("min_week", -53)
    val textWeekCurrent: String = obj.getStringWithDefault("text_week_current", "")
    val textWeekNext: String = obj.getStringWithDefault("text_week_next", "")
    val textWeekPrevious: String = obj.getStringWithDefault("text_week_previous", "")
}
