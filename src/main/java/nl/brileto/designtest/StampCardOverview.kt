/*
 * Builds a grid of stamp tiles from JSON: the constructor parses "items" into Stamps values and
 * reads fallback colours, and configureView turns each stamp into an inflated tile with a colour,
 * day and month text and a click that opens its link. Tiles are then packed five per row into
 * horizontal LinearLayouts inside the stamp_overview container.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class StampCardOverview(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.stamp_card_overview

    val items = obj.getJSONObjectArray("items").map {
              Stamps(it)
    }

    /**
     * Plain colours go to even-indexed tiles and the _shadow variants to odd ones, so shades
     * alternate along the grid; each has a fixed fallback when its key is absent.
     */
    val highlight = obj.optColor("highlight", AppColor("#fad1a9")!!)!!
    val lowlight = obj.optColor("lowlight", AppColor("#fce9d4")!!)!!
    val highlight_shadow = obj.optColor("highlight_shadow", AppColor("#fad1a9")!!)!!
    val lowlight_shadow = obj.optColor("lowlight_shadow", AppColor("#fce9d4")!!)!!

    data class Stamps(val obj: JSONObject) {
        val background_color = obj.optColor("background_color")
        val background_color_shadow = obj.optColor("background_color_shadow")
        /**
         * isNull is true for a missing key as well as for an explicit null, so either case yields
         * an empty string.
         */
        val month: String = if (obj.isNull("month")) "" else obj.getStringWithDefault("month", "", false)
        val day: String = if (obj.isNull("day")) "" else obj.getStringWithDefault("day", "", false)
        val link: Link = obj.optLink("link")
    }

    override fun configureView(view: View) {
        // Emptied first so that configuring the same view again replaces the tiles instead of
        // adding a second set.
        view.findViewById<LinearLayout>(R.id.stamp_overview).removeAllViews()

        val stampViews = ArrayList<View>(items.size)

        items.forEachIndexed { index, stamps: Stamps ->
            val stampLayout = LayoutInflater.from(view.context).inflate(R.layout.stamp_card_overview_element, null)
            val link = stamps.link
            // A stamp's own colours are used only when both are set; otherwise a tile with neither
            // day nor month gets the lowlight pair and any other tile gets the highlight pair.
            // Example: index 3, no own colours, month set and day empty gives highlight_shadow.
            val color = if(stamps.background_color != null && stamps.background_color_shadow != null) {
                if(index%2==0) {
                    stamps.background_color
                } else {
                    stamps.background_color_shadow
                }
            } else if(stamps.day.isEmpty()) {
                if(stamps.month.isEmpty()) {
                    if (index % 2 == 0) lowlight else lowlight_shadow
                } else { //month filled
                    if (index % 2 == 0) highlight else highlight_shadow
                }
            } else { //day filled
                if (index % 2 == 0) highlight else highlight_shadow
            }
            // The minus sign is hidden only when both day and month hold non-whitespace text.
            if(stamps.day.isNotBlank() && stamps.month.isNotBlank()) {
                stampLayout.findViewById<View>(R.id.minsign).visibility = View.GONE
            } else {
                stampLayout.findViewById<View>(R.id.minsign).visibility = View.VISIBLE
            }

            stampLayout.findViewById<TextView>(R.id.day).text = stamps.day
            stampLayout.findViewById<TextView>(R.id.day).setTextColor(Color.WHITE)

            stampLayout.findViewById<TextView>(R.id.month).text = stamps.month
            stampLayout.findViewById<TextView>(R.id.month).setTextColor(Color.WHITE)

            stampLayout.setBackgroundColor(color.toInt())
            stampLayout.setOnClickListener {
                openLink(link)
            }

            // each stamp takes an equal share of its row
            val layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.weight = 1f
            stampLayout.layoutParams = layoutParams

            stampViews.add(stampLayout)
        }

        val amountPerRow = 5
        // Chunks tiles by index / 5 while keeping their order: 12 tiles give rows of 5, 5 and 2.
        val groups = stampViews.withIndex().toList().groupBy {
            it.index/amountPerRow
        }.values

        for(group in groups) {
            val linLayout = LinearLayout(this.activity)
            // Stays 5 even for a short last row, so its tiles keep one fifth of the width each
            // rather than stretching to fill the row.
            linLayout.weightSum = amountPerRow.toFloat()
            linLayout.orientation = LinearLayout.HORIZONTAL
            for (element in group) {
                linLayout.addView(element.value)
            }
            view.findViewById<LinearLayout>(R.id.stamp_overview).addView(linLayout)
        }
    }
}
