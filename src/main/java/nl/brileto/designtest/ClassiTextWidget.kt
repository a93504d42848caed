/*
 * Shows a block of text in a collapsible view from a third-party expandable text library.
 * configureView sets the text, the number of lines shown while collapsed, and a style the data
 * resolves for this widget.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import com.ms.square.android.expandabletextview.ExpandableTextView
import com.ms.square.android.expandabletextview.setMaxLines
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiTextWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiTextWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal val data = DataStructureClassiTextWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_text_widget
    override fun configureView(view: View) {
        view.findViewById<ExpandableTextView>(R.id.expand_text_view).text = data.text
        // maxLines from the data limits how many lines show while the text is collapsed.
        view.findViewById<ExpandableTextView>(R.id.expand_text_view).setMaxLines(data.maxLines)
        // The style goes on the inner TextView found by id, not on the ExpandableTextView
        // container.
        view.findViewById<TextView>(R.id.expandable_text).setWidgetStyle(data.text_style(this))
    }
}
