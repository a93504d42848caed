/*
 * Renders a product header: one image on top and, below it, a bold italic key line followed by an
 * HTML-rendered value line for each entry of the "items" array. The rows are rebuilt from scratch
 * each time configureView runs, and the widget reports itself as not selectable.
 */
package nl.brileto.designtest

import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ProductHeaderWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    val image = obj.getStringWithDefault("image", "")
    val items = obj.getJSONObjectArray("items").map { DataRow(it) }


    override fun viewResourceIdentifier(): Int {
        return R.layout.product_header_widget
    }

    override fun isSelectable(): Boolean {
        return false
    }

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.product_image).setImage(image)

        // Removes rows from an earlier configuration, so reusing the view does not duplicate them.
        view.findViewById<LinearLayout>(R.id.product_meta_data).removeAllViews()

        for(item in items) {
            val title = TextView(view.context)
            title.text = item.key
            title.textSize = 20f
            title.setTypeface(null, Typeface.BOLD_ITALIC);
            title.setTextColor(colorWithName(Colors.TextColor).toInt())
            view.findViewById<LinearLayout>(R.id.product_meta_data).addView(title)

            val value = TextView(view.context)
            // The value is parsed as HTML, so markup in the JSON appears as formatted text, while
            // the key is shown as plain text.
            value.text = Html.fromHtml(item.value)
            value.setTextColor(colorWithName(Colors.TextColor).toInt())
            view.findViewById<LinearLayout>(R.id.product_meta_data).addView(value)
        }
    }

    class DataRow(obj: JSONObject) {
        /**
         * A missing key or value shows up as "???" rather than leaving the row empty.
         */
        val key: String = obj.getStringWithDefault("key", "???")
        val value: String = obj.getStringWithDefault("value", "???")
    }
}
