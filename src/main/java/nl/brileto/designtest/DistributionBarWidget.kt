/*
 * Draws a bar of clickable segments from the "items" JSON array, parsed once at construction into
 * DistributionWidgetData entries that each hold text, a size, a link and a background color.
 * configureView empties the holder, then for each item wraps a centered TextView in a LinearLayout
 * sized by setPercentageWidth, colored with the item's color and opening the item's link on click.
 * All segment labels share one text color from "item_colors", which defaults to white.
 */
package nl.brileto.designtest

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.pixToDp
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.setPercentageWidth
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DistributionBarWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    data class DistributionWidgetData(val obj: JSONObject) {
        val text = obj.getStringWithDefault("text", "testText")
        /**
         * The size is read as a string, with "1" when the key is absent, and converted by
         * saveTransformToInt with 1 as its fallback argument.
         */
        val size = obj.optString("size", "1").saveTransformToInt(1)
        val link = obj.optLink("link")
        val color = obj.optColor("color", AppColor("#ff0000"))
    }

    val obj = obj
    /**
     * Items are built once here, so later changes to the JSON do not reach configureView.
     */
    val items = obj.getJSONObjectArray("items").map { DistributionWidgetData(it) }
    val text_colors = obj.optColor("item_colors", AppColor(android.graphics.Color.WHITE))

    override fun viewResourceIdentifier(): Int = R.layout.distribution_bar_widget

    override fun configureView(view: View) {
        view.findViewById<LinearLayout>(R.id.distribution_holder).removeAllViews()
        for (item in items) {
            // Each item's link goes to preloadLink before its segment is built, in list order.
            preloadLink(item.link)

            val textView = TextView(view.context)

            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            textView.text = item.text
            textView.setTextColor(text_colors.toInt())
            textView.gravity = Gravity.CENTER

            val linearLayout = LinearLayout(view.context)

            // The width comes from the item's size via setPercentageWidth, and the height is then
            // set on the params read back from the view.
            linearLayout.setPercentageWidth(item.size)
            val params = linearLayout.layoutParams
            // activity is nullable; without it the conversion of 35 is skipped and the height
            // falls back to the literal 200.
            val height = this.activity?.pixToDp(35F)
            params.height = height ?: 200
            linearLayout.layoutParams = params
            linearLayout.addView(textView)
            linearLayout.setBackgroundColor(item.color.toInt())
            linearLayout.setOnClickListener { openLink(item.link) }
            // Segments are appended to the holder, which is emptied at the start of configureView.
            view.findViewById<LinearLayout>(R.id.distribution_holder).addView(linearLayout)
        }
    }
}
