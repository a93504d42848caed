/*
 * Displays the widget's raw JSON configuration as text in the layout's json_field.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.classi_inpage_search_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInpageSearchWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiInpageSearchWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_inpage_search_widget }
    val data = DataStructureClassiInpageSearchWidget(obj)

    override fun configureView(view: View) {
        // toString(2) pretty-prints the whole JSON object with a two-space indent for each nesting
        // level, so nested keys are easy to read.
        view.json_field.text = obj.toString(2)
    }
}
