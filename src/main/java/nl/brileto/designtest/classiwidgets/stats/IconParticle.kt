/*
 * Builds a clickable stats tile that shows an icon and a title. getView inflates the icon layout,
 * draws the holder's icon at size 40 in its colour, fills the title, and makes a tap open the
 * holder's link through the owning widget.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick

object IconParticle {
    internal fun getView(context: Context, stats: DataStructureClassiStatsIconParticle, widget: Widget): View {

        val view = context.inflate(R.layout.classi_stats_scroll_widget_icon)

        val icon = view.findViewById<ImageHolder>(R.id.stats_amount_icon)
        // When the holder has no icon colour, AppColor supplies the widget's placeholder colour.
        icon.setIcon(stats.icon, 40, stats.iconColor ?: AppColor.placeholderColor(widget))

        val title = view.findViewById<TextView>(R.id.stats_amount_title)
        title.text = stats.title

        view.onClick { widget.openLink(stats.link) }

        return view
    }
}
