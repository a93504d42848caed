/*
 * Fallback widget for JSON with no matching widget type. configureView logs the whole object and
 * shows its "widget-type" value, or "<unknown>" when that key is absent.
 */
package nl.brileto.designtest

import android.util.Log
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class UnknownWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.unknown_widget
    }

    override fun configureView(view: View) {
        val widgetType = obj.getStringWithDefault("widget-type", "<unknown>")
        Log.e("Brileto", "Unknown widget: " + obj.toString())
        view.findViewById<TextView>(R.id.textView2).text = "Unimplemented widget: " + widgetType
    }
}
