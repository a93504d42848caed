/*
 * Displays a single title. configureView copies the title text from the parsed JSON data into the
 * layout's title view.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.classi_title_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiTitleWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiTitleWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val data = DataStructureClassiTitleWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_title_widget
    override fun configureView(view: View) {
        view.title.text = data.title
        // The style is resolved by the data with this widget passed in, so it can depend on the
        // widget.
        view.title.setWidgetStyle(data.title_style(this))
    }
}
