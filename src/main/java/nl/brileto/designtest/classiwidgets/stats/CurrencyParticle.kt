/*
 * Builds a clickable stats tile for a money amount stored as a whole number of cents, with its
 * title and currency sign. getView splits the value into a units text view and a cents text view,
 * and a tap on the tile opens the holder's link through the widget.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import java.text.DecimalFormatSymbols

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick

object CurrencyParticle {
    internal fun getView(context: Context, stats: DataStructureClassiStatsCurrencyParticle, widget: Widget): View {


        // The separator comes from the default locale, so cents read as ",05" or ".05" to match
        // the device.
        val decimalSeperator = DecimalFormatSymbols().decimalSeparator

        val view = context.inflate(R.layout.classi_stats_scroll_widget_currency)


        // The amount is split into whole units and two-digit cents
        val amount = view.findViewById<TextView>(R.id.stats_amount_amount)
        // The minus sign is added by hand because integer division truncates toward zero. For -50,
        // -50 / 100 is 0 and would lose the sign, so the text becomes "-0" and the cents become
        // "50".
        amount.text = (if (stats.amount < 0) "-" else "") + Math.abs(stats.amount / 100).toString()

        val amountCents = view.findViewById<TextView>(R.id.stats_amount_cents)
        amountCents.text = String.format("%s%02d", decimalSeperator, Math.abs(stats.amount %  100))

        val title = view.findViewById<TextView>(R.id.stats_amount_title)
        title.text = stats.title

        val currency = view.findViewById<TextView>(R.id.stats_amount_currency)
        // Only EUR and USD map to a symbol; any other code is shown as given.
        currency.text = when (stats.currency) {
            "EUR" -> "\u20AC"
            "USD" -> "$"
            else -> stats.currency
        }

        view.onClick { widget.openLink(stats.link) }

        return view
    }
}
