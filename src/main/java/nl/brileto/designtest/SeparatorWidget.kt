/*
 * Draws a separator line that reads no fields of its own from the JSON object and only tints the
 * separator_color view with the separator color AppColor resolves for this widget.
 */
package nl.brileto.designtest

import android.view.View

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Separator widget. Draws a separator line.
 */
internal class SeparatorWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.separator_widget

    override fun configureView(view: View) {
        view.findViewById<View>(R.id.separator_color).setBackgroundColor(AppColor.separatorColor(this).toInt())
    }
}
