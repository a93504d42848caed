package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

/**
 * One tab of the bottom bar. An "image" URL is shown instead of the icons; without "active_icon"
 * the selected tab shows "icon". The badge is changed later by the badge updates.
 */
class TabDescription(json: JSONObject)
{
    val link = json.optLink("link")
    val icon = json.optIcon("icon", "")
    val active_icon = json.optIcon("active_icon", icon)
    val image = json.getStringWithDefault("image", "")
    var badge = json.getStringWithDefault("badge", "")
}
