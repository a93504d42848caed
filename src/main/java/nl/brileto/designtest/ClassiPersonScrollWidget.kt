/*
 * Shows a horizontally scrolling list of people built from the JSON given to the widget.
 * configureView puts a horizontal LinearLayoutManager and a RecyclerAdapter on recycler_view. The
 * adapter reads data.persons by position, both for its item count and for each bind. For each
 * person it rings the image with CircleButton icons placed by getPosition and sends item clicks to
 * the widget's openLink.
 */
package nl.brileto.designtest

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.classi_person_scroll_widget.view.*
import kotlinx.android.synthetic.main.classi_person_scroll_widget_person.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPersonScrollWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiPersonScrollWidget(val obj: JSONObject, parent: Node?
) : Widget(obj, parent) {

    /**
     * Parsed once at construction and read by the adapter on every bind.
     */
    val data = DataStructureClassiPersonScrollWidget(obj)

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_person_scroll_widget
    }

    override fun configureView(view: View) {
        view.recycler_view.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        view.recycler_view.setLayoutManager(layoutManager)

        val adapter = RecyclerAdapter(this, view.context)
        view.recycler_view.setAdapter(adapter)

    }



    class RecyclerAdapter(
            val person_scroll: ClassiPersonScrollWidget,
            val context: Context
    ) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        // Point on the circle around the person image for the icon at the given index, in pixels
        fun getPosition(index: Int): Pair<Double, Double> {

            // The icons lie on a circle that fills a 75dp square, so half the side is both the
            // radius and the centre's offset from the top-left corner.
            val diameter = context.convertDpToPixel(75f).toDouble()
            val half_diameter = diameter / 2

            // Angle in radians: index 0 starts at 8π/5 (288°) and each index adds π/5 (36°), so
            // indices 0 to 4 give 288°, 324°, 0°, 36° and 72°. Because screen y grows downward,
            // this runs down the right side from upper right to lower right.
            val degrees = (8 * Math.PI / 5 + Math.PI / 5 * index)

            // If 75dp converts to 75px, the radius is 37.5 and index 2 gives (75, 37.5). Callers
            // use this point as the icon's top-left margin, not as its centre.
            val x = half_diameter + Math.cos(degrees) * half_diameter
            val y = half_diameter + Math.sin(degrees) * half_diameter

            return Pair(x, y)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.classi_person_scroll_widget_person, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val image = person_scroll.data.persons.getOrNull(position)

            if (image != null) {

                holder.itemView.apply {
                    holder.itemView.image.setImage(image.image)
                    // A recycled item view still holds the icons of an earlier person, so they are
                    // cleared before new ones are added.
                    floating_icons.removeAllViews()
                                        
                    title.text = image.title

                    for ((index, smallicon) in image.smallIcons.withIndex()) {

                        val icon = CircleButton(this@RecyclerAdapter.context, null)
                        icon.outer_size = 20f
                        icon.inner_size = 14f

                        icon.setIconParticle(smallicon, person_scroll)

                        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        val point = getPosition(index)
                        params.leftMargin = point.first.toInt()
                        params.topMargin = point.second.toInt()
                        icon.layoutParams = params

                        floating_icons.addView(icon)
                    }

                    if (image.bigIcon != null) {

                        val icon = CircleButton(this@RecyclerAdapter.context, null)
                        icon.outer_size = 25f
                        icon.inner_size = 20f

                        icon.setIconParticle(image.bigIcon, person_scroll)

                        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The big icon always takes slot 4, the 72° point at the lower right.
                        val point = getPosition(4)
                        params.leftMargin = point.first.toInt()
                        params.topMargin = point.second.toInt()
                        icon.layoutParams = params

                        floating_icons.addView(icon)
                    }

                    // A click anywhere on the item opens this person's link through the widget.
                    holder.itemView.onClick { person_scroll.openLink(image.link) }

                    // Each item gets a 10dp left margin as spacing between people in the row.
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp.leftMargin = this@RecyclerAdapter.context.convertDpToPixel(10f)
                    lp.topMargin = this@RecyclerAdapter.context.convertDpToPixel(0f)

                    layoutParams = lp
                }

            } else {
                // A missing person is only logged, and the recycled view keeps whatever it showed
                // before.
                AlmaLog.e("Person on ${position} is not found (cross leakage?)")
            }
        }

        override fun getItemCount() = person_scroll.data.persons.size
    }


}
