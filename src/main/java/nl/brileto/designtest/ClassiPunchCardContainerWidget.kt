/*
 * Shows punch cards from the widget's JSON as a horizontally scrolling grid. configureView chooses
 * the number of rows from the punch count and attaches a RecyclerAdapter. The adapter reads
 * data.punches by position, both for its count and for each bind. Each bind fills two text lines,
 * an optional badge ribbon and a background colour, falling back to the widget's colours where a
 * punch leaves them unset.
 */
package nl.brileto.designtest

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.classi_punch_card_container_widget.view.*
import kotlinx.android.synthetic.main.classi_punch_card_container_widget_item.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPunchCardContainerWidget
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiPunchCardContainerWidget (val obj: JSONObject, parent: Node?
) : Widget(obj, parent) {

    val data = DataStructureClassiPunchCardContainerWidget(obj)

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_punch_card_container_widget
    }

    override fun configureView(view: View) {

        view.recycler_view.setHasFixedSize(true)

        // With a HORIZONTAL GridLayoutManager the span is the number of rows. More than 12 punches
        // give 3 rows, 9 to 12 give 2, and up to 8 give 1, so 10 punches lay out as 2 rows of 5
        // columns.
        var span = 1

        if(data.punches.size > 12){
            span = 3
        } else if (data.punches.size > 8){
            span = 2
        }

        val layoutManager = GridLayoutManager(view.context, span, GridLayoutManager.HORIZONTAL, false)
        view.recycler_view.setLayoutManager(layoutManager)

        val adapter = RecyclerAdapter(this, view.context)
        view.recycler_view.setAdapter(adapter)

    }



    /**
     * Holds the punch card widget under the name person_scroll, which supplies the punch data and
     * the context for styles and default colours.
     */
    class RecyclerAdapter(
            val person_scroll: ClassiPunchCardContainerWidget,
            val context: Context
    ) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.classi_punch_card_container_widget_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val punch = person_scroll.data.punches.getOrNull(position)

            if (punch != null) {

                holder.itemView.apply {
                    line1.text = punch.line1
                    line1.setWidgetStyle(punch.line1_style(person_scroll))
                    // isBlank hides the line when its text is empty or only whitespace.
                    line1.setIsVisibleBool(!punch.line1.isBlank())
                    
                    line2.text = punch.line2
                    line2.setWidgetStyle(punch.line2_style(person_scroll))
                    line2.setIsVisibleBool(!punch.line2.isBlank())

                    if (punch.badge != null){

                        // Missing badge colours fall back to the widget's contrast colour for the
                        // background and its inverted text colour for the text.
                        var background_color = punch.badge.backgroundColor
                        if (background_color == null) {background_color = AppColor.contrastColor(person_scroll)}

                        val textColor = punch.badge.textColor
                        val text_color: AppColor = if (textColor != null){textColor} else {AppColor.invertedTextColor(person_scroll)}

                        ribbon.text = punch.badge.title
                        ribbon.setAppTextColor(text_color)

                        // A new RibbonCreator drawable is built on every bind with the chosen
                        // background colour.
                        val ribbonCreator = RibbonCreator(background_color.toInt(), 4)
                        ribbon_holder.background = ribbonCreator
                    } else {
                        // Without a badge the ribbon is cleared, so a recycled view does not keep
                        // the previous punch's badge.
                        ribbon.text = ""
                        ribbon_holder.background = null
                    }

                    // The item background is set on every bind and defaults to the widget's
                    // background colour.
                    setAppColor(punch.backgroundColor ?: AppColor.backgroundColor(person_scroll))

                }

            } else {
                AlmaLog.e("Person on ${position} is not found (cross leakage?)")
            }
        }

        override fun getItemCount() = person_scroll.data.punches.size
    }


}
