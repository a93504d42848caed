/*
 * Renders a row of tabs from the "buttons" JSON array and colours them by selection. configureView
 * rebuilds the row from scratch, filling buttonViews in the same order as buttons, then calls
 * updateTabColors. updateTabColors reads buttonViews and currentTabIndex, so it only has tabs to
 * colour once configureView has run. A tap updates currentTabIndex unless the bar is fixed,
 * recolours the tabs and opens the tapped button's link. In fixed mode no tab follows the
 * selection; the middle tab or middle pair is marked instead.
 */
package nl.brileto.designtest

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.PointyTab
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class TabBarWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val fixed = obj.optBoolean("fixed", false)
    val buttons = obj.getJSONObjectArray("buttons").map{ Button(it) }
    /**
     * Each entry falls back to the name "???" and the icon "md-android" when those keys are
     * absent.
     */
    class Button(obj: JSONObject) {
        val name: String = obj.getStringWithDefault("name", "???")
        val link: Link = obj.optLink("link")
        val icon: String = obj.optIcon("icon", "md-android")
    }


    override fun viewResourceIdentifier(): Int {
        return R.layout.tab_bar_widget
    }

    var buttonViews = mutableListOf<PointyTab>()
    /**
     * Index of the selected tab, starting at the first. It is a field, so a rebuilt row keeps the
     * last selection.
     */
    var currentTabIndex = 0

    override fun configureView(view: View) {
        val layout = view as LinearLayout

        // Clearing both the layout and buttonViews stops a reused view from stacking old tabs. It
        // also keeps each buttonViews index equal to its buttons index.
        layout.removeAllViews()

        buttonViews.clear()

        buttons.forEachIndexed {index, button ->
            preloadLink(button.link)
            val buttonView = activity!!.inflate(R.layout.button_row_widget_tab) as PointyTab
            buttonView.findViewById<TextView>(R.id.text_field).text = button.name
            buttonView.findViewById<ImageHolder>(R.id.icon).setIcon(
                button.icon,
                24,
                colorWithName(Node.Colors.ForegroundColor).toInt()
            )
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F)
            buttonView.layoutParams = layoutParams
            buttonView.setBackgroundColor(0)

            // A bar with a single button gets no click listener, so its only tab cannot be tapped.
            if(buttons.size > 1) {
                buttonView.setOnClickListener {
                    if (!fixed) {
                        currentTabIndex = index
                        updateTabColors()
                    }
                    openLink(button.link)
                }
            }

            buttonViews.add(buttonView)
            layout.addView(buttonView)
        }

        updateTabColors()
    }

    fun updateTabColors() {
        buttonViews.forEachIndexed { index, tab ->
            if (index == currentTabIndex && !fixed) {
                val color = AppColor.contrastColor(this).lighten(80)
                tab.color = color
                tab.open = true
            } else {
                val color = AppColor.contrastColor(this)
                tab.color = color
                tab.open = false
            }
            tab.invalidate()
            tab.findViewById<TextView>(R.id.text_field).setTextColor(AppColor.white().toInt())
        }

        // In fixed mode the middle tab is opened, or the two middle tabs share their point
        if(fixed) {
            // With 4 tabs, middle is 2.0, a whole number, so tabs 1 and 2 share a point. With 3
            // tabs, middle is 1.5, which rounds to 2, so tab 1 is opened.
            val middle = buttonViews.size / 2.0
            if (middle == Math.round(middle).toDouble()) {
                buttonViews[middle.toInt() - 1].sharePoint(true)
                buttonViews[middle.toInt()].sharePoint(false)
            } else {
                buttonViews[middle.toInt()].open = true
            }
        }
    }
}
