/*
 * Parses one menu entry from a JSON object into an immutable value.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

data class MenuIcon(val icon: String, val title: String, val link: Link, val floating_android: Boolean = false) {

    companion object {
        fun createFromJson(json: JSONObject): MenuIcon {
            // getString throws a JSONException when icon or title is absent, so both keys are
            // required.
            val icon = json.getString("icon")
            val link = json.optLink("link")
            val title = json.getString("title")
            // A missing key yields false.
            val floating_android = json.optBoolean("floating_android", false)

            return MenuIcon(icon, title, link, floating_android)
        }
    }
}
