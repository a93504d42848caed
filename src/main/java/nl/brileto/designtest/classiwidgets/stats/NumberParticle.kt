/*
 * Builds a clickable stats tile that shows a single number with its title. getView inflates the
 * number layout, writes the holder's number as toString text and the title into their text views,
 * and returns the view. A tap on the view opens the holder's link through the owning widget.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick

object NumberParticle {
    internal fun getView(context: Context, stats: DataStructureClassiStatsNumberParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_number)

        val amount = view.findViewById<TextView>(R.id.stats_number)
        amount.text = stats.number.toString()

        val title = view.findViewById<TextView>(R.id.stats_amount_title)
        title.text = stats.title

        view.onClick { widget.openLink(stats.link) }

        return view
    }
}
