/*
 * Builds a clickable stats tile for a percentage and its title. getView inflates the percentage
 * layout, writes the value and the title into their text views, and makes a tap open the holder's
 * link through the widget.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsPercentageParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick

object PercentageParticle {
    internal fun getView(context: Context, stats: DataStructureClassiStatsPercentageParticle, widget: Widget): View {


        val view = context.inflate(R.layout.classi_stats_scroll_widget_percentage)


        val amount = view.findViewById<TextView>(R.id.stats_amount_amount)
        // Only the bare value is written here; this code adds no percent sign.
        amount.text = stats.percentage.toString()

        val title = view.findViewById<TextView>(R.id.stats_amount_title)
        title.text = stats.title

        view.onClick { widget.openLink(stats.link) }

        return view
    }
}
