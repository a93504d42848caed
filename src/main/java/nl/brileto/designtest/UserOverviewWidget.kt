/*
 * Inflates the user overview layout and keeps its JSON object; configureView leaves the inflated
 * view as it is.
 */
package nl.brileto.designtest

import android.view.View

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class UserOverviewWidget: Widget {
    val obj: JSONObject
    constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
        this.obj = obj
    }
    override fun viewResourceIdentifier(): Int {
        return R.layout.user_overview_widget
    }

    override fun configureView(view: View) {
    }
}
