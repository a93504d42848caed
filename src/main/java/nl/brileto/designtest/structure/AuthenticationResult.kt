/*
 * Parses an authentication response into its tabs, its main page, an optional navigation page and
 * the app theme flag.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.AppController
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.datastructures.TabDescription

import org.json.JSONObject

class AuthenticationResult : Node {

    var tabs: List<TabDescription>
    var page: Page
    val navigation: Page?
    var open_page: Link? = null

    constructor (obj: JSONObject, parent: Node?) : super(obj, parent) {
        this.tabs = obj.getJSONObjectArray("tabs").map { TabDescription(it) }
        // The page key is required, so this throws when it is absent. navigation may be missing
        // and is then null.
        this.page = obj.getJSONObject("page").let { Page(it, this)  }
        this.navigation = obj.optJSONObject("navigation")?.let { Page(it, this)  }

        // When theme is absent, AppController.is_classi keeps its previous value.
        if (obj.has("theme")) {
            AppController.is_classi = obj.getString("theme") == "classi"
        }
    }

}
