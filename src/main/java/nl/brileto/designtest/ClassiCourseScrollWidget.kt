/*
 * Fills a courses container with one view per course particle, each sized from the width the
 * widget is given. The JSON is parsed once into a data holder when the widget is built. The
 * particle views are created only in setRecyclerSize, by the item and button factories on
 * ClassiCourseBlockWidget.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseButtonParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseItemParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCourseScrollWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class ClassiCourseScrollWidget(val obj:JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_course_scroll_widget

    val data = DataStructureClassiCourseScrollWidget(obj)

    override fun configureView(view: View) {
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        // Each particle takes 40% of the given width, so a width of 1000 px gives 400 px per item,
        // whatever the number of items.
        val item_width = width * 0.4

        val courses = view.findViewById<LinearLayout>(R.id.courses)

        // Clearing first means that a repeated size pass replaces the particle views instead of
        // adding a second set.
        courses.removeAllViews()
        // Item and button particles go to their own factory. Any other subtype is logged and
        // mapped to null, and filterNotNull then drops it, so unknown entries leave no gap.
        data.courses.map { item: DataStructureClassiCourseParticle -> when(item) {
            is DataStructureClassiCourseItemParticle -> ClassiCourseBlockWidget.createItemParticle(item, view.context, this)
            is DataStructureClassiCourseButtonParticle -> ClassiCourseBlockWidget.createButtonParticle(item, view.context, this)
            else -> {
                AlmaLog.e("Unknown item!!")
                null
            }
        } }.filterNotNull().forEach {
            // The height wraps its content. The 20 dp right margin spaces items apart, with 10 dp
            // above and below and none on the left.
            val lp = LinearLayout.LayoutParams(item_width.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.leftMargin = view.context.convertDpToPixel(0f)
            lp.rightMargin = view.context.convertDpToPixel(20f)
            lp.topMargin = view.context.convertDpToPixel(10f)
            lp.bottomMargin = view.context.convertDpToPixel(10f)
            it.layoutParams = lp
            courses.addView(it)
        }
    }
}
