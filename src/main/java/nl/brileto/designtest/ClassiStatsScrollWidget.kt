/*
 * Lays out a row of stat particles whose widths depend on the width the recycler gives the widget.
 * configureView does nothing; all building happens in setRecyclerSize. That method first lets the
 * base class size the view, then rebuilds the row from the data's item list, choosing a particle
 * renderer by each item's data type. Up to three items split the usable width in thirds, and a
 * left margin centers them. With more items, each takes two sevenths, so the row runs wider than
 * the usable width.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_stats_scroll_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsPercentageParticle
import nl.brileto.designtest.classiwidgets.stats.AmountParticle
import nl.brileto.designtest.classiwidgets.stats.CurrencyParticle
import nl.brileto.designtest.classiwidgets.stats.IconParticle
import nl.brileto.designtest.classiwidgets.stats.NumberParticle
import nl.brileto.designtest.classiwidgets.stats.PercentageParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiStatsScrollWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal val data = DataStructureClassiStatsScrollWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_stats_scroll_widget
    override fun configureView(view: View) {}
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // Subtracts 20 dp from the width. For example, a 1080 px width with 20 dp converting to 60
        // px gives 1020 px.
        val usable_space = width.toDouble() - view.context.convertDpToPixel(20f)
        val item_width = when {
            data.statsItems.size > 3 -> usable_space * (2.0 / 7.0)
            else -> usable_space * (1.0 / 3.0)
        }
        // Each call adds a fresh set of particle views, so old children are removed first to avoid
        // stacking duplicates when the size is set again.
        view.stats.removeAllViews()
        // The map is run only for its side effects, and each lambda ends in Unit.
        data.statsItems.map {
            val item_view = when(it) {
                is DataStructureClassiStatsAmountParticle -> AmountParticle.getView(view.context, it, this)
                is DataStructureClassiStatsPercentageParticle -> PercentageParticle.getView(view.context, it, this)
                is DataStructureClassiStatsIconParticle -> IconParticle.getView(view.context, it, this)
                is DataStructureClassiStatsNumberParticle -> NumberParticle.getView(view.context, it, this)
                is DataStructureClassiStatsCurrencyParticle -> CurrencyParticle.getView(view.context, it, this)
                else -> TextView(view.context).also { it.text = "Unknown" }
            }
            // Height -1 is the value of MATCH_PARENT, so each particle fills the row's height.
            item_view.updateLinearLayoutParams(width = item_width.toInt(), height = -1)
            view.stats.addView(item_view)
            Unit
        }
        // Up to three items are centered; with more, the row starts at the edge.
        if (data.statsItems.size <=3) {
            val param = view.stats.layoutParams as FrameLayout.LayoutParams
            // Each missing slot out of three adds one sixth of the usable width, which is half an
            // item. For example, two items with 1020 px usable give (3 - 2) * (1020 / 6) = 170 px,
            // so the 680 px row sits centered. With zero items, the margin is half the usable
            // width.
            param.leftMargin = (3 - data.statsItems.size) * (usable_space.toInt() / 6)
            view.stats.layoutParams = param
        } else {
            // Resets the margin to 0, since the same view may still carry a margin from an earlier
            // call with three or fewer items.
            val param = view.stats.layoutParams as FrameLayout.LayoutParams
            param.leftMargin = 0
            view.stats.layoutParams = param
        }
    }
}
