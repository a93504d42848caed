/*
 * Fills the buttons row with one outlined TextView per entry of the parsed
 * DataStructureClassiButtonRowWidget. Each TextView gets the entry's title and style, an equal
 * share of the width, and a click that opens its link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonRowWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiButtonRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_button_row_widget

    val data = DataStructureClassiButtonRowWidget(obj)

    override fun configureView(view: View) {
        val row = view.findViewById<LinearLayout>(R.id.buttons)
        // addView only appends, so the row is emptied before it is filled again.
        row.removeAllViews()

        // The 5 dp margin on every side and the 10 dp padding are converted to pixels, because the
        // platform layout calls take pixels.
        val margin = view.context.convertDpToPixel(5f)
        val padding = view.context.convertDpToPixel(10f)
        for (button in data.buttons) {
            preloadLink(button.link)
            // The style is resolved per button against this node, and its text_color also colours
            // that button's outline.
            val style = button.title_style(this)
            // The buttons share the row width equally.
            val b = TextView(view.context)
            // A width of 0 with weight 1 lets the weights set the width: with three buttons, each
            // gets a third of the row left over after the margins.
            b.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(margin, margin, margin, margin) }
            b.setPadding(padding, padding, padding, padding)
            b.text = button.title
            b.setWidgetStyle(style)
            // When the style has no text colour, the outline falls back to the node's text colour;
            // the fill is transparent.
            b.setRoundedBackground(AppColor.transparent(), style.text_color ?: AppColor.textColor(this), 4, 100f)
            b.onClick { openLink(button.link) }
            row.addView(b)
        }
    }
}
