/*
 * Builds one clickable stats tile that shows a count against a total, for a stats scroll widget.
 * getView inflates the amount layout, fills its three text views from the data holder and makes a
 * tap on the tile open the holder's link through the owning widget.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick

object AmountParticle {
    internal fun getView(context: Context, stats: DataStructureClassiStatsAmountParticle, widget: Widget): View {

        val view = context.inflate(R.layout.classi_stats_scroll_widget_amount)

        val amount = view.findViewById<TextView>(R.id.stats_amount_amount)
        amount.text = stats.amount.toString()

        val title = view.findViewById<TextView>(R.id.stats_amount_title)
        title.text = stats.title

        val total = view.findViewById<TextView>(R.id.stats_amount_total)
        // An unlimited total shows the infinity symbol in place of the stored number, so the total
        // field is ignored in that case.
        total.text = if (stats.totalIsUnlimited) "\u221E" else stats.total.toString()

        view.onClick { widget.openLink(stats.link) }

        return view
    }
}
