/*
 * Renders a list of course entries as a grid two tiles wide. configureView clears the container
 * and turns each parsed entry into a view through the companion factories: image cards for item
 * particles and coloured tiles for button particles. It logs and drops entries of any other type,
 * then packs the remaining views in pairs into horizontal rows of equal-weight children. The
 * factories take the owning Widget as a parameter for styles, colours and link handling rather
 * than reading this instance.
 */
package nl.brileto.designtest

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseBlockWidget
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseButtonParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseItemParticle
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiCourseBlockWidget(val obj:JSONObject,parent:Node?): Widget(obj,parent) {

    val data = DataStructureClassiCourseBlockWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_course_block_widget
    }

    override fun configureView(view: View) {

        // Cleared first so that binding the same view again does not append a second set of rows.
        view.find<LinearLayout>(R.id.courses).removeAllViews()

        // Unknown entry types become null and are filtered out before batching, so they leave no
        // gaps in the grid. For example, the sequence item, unknown, button yields a single row
        // holding the item and the button.
        val views = data.courses.map { when (it) {
            is DataStructureClassiCourseItemParticle ->  createItemParticle(it,view.context,this)
            is DataStructureClassiCourseButtonParticle -> createButtonParticle(it,view.context,this)
            else -> {AlmaLog.e("Unknown item!!");null}
        }}

        // Lay the course blocks out in rows of two
        views.filterNotNull().asSequence().batch(2).forEach {

            val row = LinearLayout(view.context)
            // With weightSum 2 and each child weighted 1, every tile takes half the row. A final
            // row with only one tile (odd count) therefore leaves the other half empty instead of
            // stretching the tile.
            row.weightSum = 2f

            it.forEach {
                // Zero width plus weight 1 lets the weight decide the width. The 20dp right margin
                // is applied to every tile, so the second column also ends with a 20dp gap.
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                lp.leftMargin = view.context.convertDpToPixel(0f)
                lp.rightMargin = view.context.convertDpToPixel(20f)
                lp.topMargin = view.context.convertDpToPixel(10f)
                lp.bottomMargin = view.context.convertDpToPixel(10f)
                it.layoutParams = lp
                row.addView(it)
            }
            view.find<LinearLayout>(R.id.courses).addView(row)
        }
    }

    companion object {

        fun createItemParticle(course:DataStructureClassiCourseItemParticle,context: Context,widget:Widget): View {
            val block = context.inflate(R.layout.classi_course_block_widget_image)
            block.find<ImageHolder>(R.id.image).apply {
                // The placeholder drawable shows while the image loads and also replaces it if
                // loading fails.
                placeholder = R.drawable.placeholder
                error_fallback = R.drawable.placeholder
                setImage(course.image)
            }
            block.find<TextView>(R.id.title).text = course.title
            block.find<TextView>(R.id.title).setWidgetStyle(course.title_style(widget))
            block.find<TextView>(R.id.subtitle).text = course.subtitle
            block.find<TextView>(R.id.subtitle).setWidgetStyle(course.subtitle_style(widget))
            // The badge icon is driven by the course's button particle and its style, resolved
            // against the passed widget.
            block.find<BadgeIcon>(R.id.badge_icon).setParticle(course.button,course.button_style(widget),widget)
            block.onClick { widget.openLink(course.link) }
            return block
        }

        fun createButtonParticle(course:DataStructureClassiCourseButtonParticle,context: Context,widget:Widget): View {
            val block = context.inflate(R.layout.classi_course_block_widget_button)

            // A null background falls back to the highlight colour. The title's text colour falls
            // back to the inverted text colour, and this value is used only to tint the icon,
            // since the title itself is styled by setWidgetStyle.
            val color = course.backgroundColor ?: AppColor.highlightColor(widget)
            val color2 = course.title_style(widget).text_color ?: AppColor.invertedTextColor(widget)

            block.find<TextView>(R.id.badge_text).text = course.title
            block.find<TextView>(R.id.badge_text).setWidgetStyle(course.title_style(widget))
            block.find<ImageHolder>(R.id.icon).setIcon(course.icon,40,color2)
            block.backgroundColor = color.toInt()
            block.onClick { widget.openLink(course.link) }
            return block
        }
    }
}
