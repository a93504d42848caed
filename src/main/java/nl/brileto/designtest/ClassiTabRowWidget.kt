/*
 * Displays the widget's JSON definition as text, pretty-printed with a two-space indent, in one
 * text field of its layout.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.classi_tab_row_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiTabRowWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiTabRowWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal val data = DataStructureClassiTabRowWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_tab_row_widget
    override fun configureView(view: View) {
        // toString(2) serializes the whole object, so nested objects and arrays are indented as
        // well.
        view.json_field.text = obj.toString(2)
    }
}
