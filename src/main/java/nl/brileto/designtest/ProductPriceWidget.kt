/*
 * Shows a product's title, price and description as a selectable row that opens its link when
 * tapped. Whether the link is defined decides how configureView styles the row, either a ripple
 * background plus a tinted icon or a hidden icon, and it gates onSelect the same way. The price is
 * set as HTML, so entity markup in the JSON is rendered.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.setHtml
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ProductPriceWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * The fallback is itself HTML, an entity followed by question marks, and is shown when the
     * price is missing.
     */
    val price = obj.getStringWithDefault("price", "&euro; ??,??")
    val title = obj.getStringWithDefault("title", "")
    val description = obj.getStringWithDefault("description", "")
    val icon = obj.getStringWithDefault("icon", "md-chevron-right")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.product_price_widget
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        // Called on every configuration, before the link check, whether or not the link is
        // defined.
        preloadLink(link)

        view.findViewById<TextView>(R.id.product_title).setTextColor(colorWithName(Colors.TextColor).toInt())
        view.findViewById<TextView>(R.id.product_price).setTextColor(colorWithName(Colors.TextColor).toInt())
        view.findViewById<TextView>(R.id.product_description).setTextColor(colorWithName(Colors.TextColor).toInt())

        if(link.isDefined()) {
            val ripple = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Colors.HighlightColor))
            view.setBackground(ripple)
            view.findViewById<ImageHolder>(R.id.product_icon).setImage(icon, colorWithName(Colors.TextColor).toInt())
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            view.findViewById<ImageHolder>(R.id.product_icon).visibility = View.INVISIBLE
        }

        view.findViewById<TextView>(R.id.product_title).text = title
        view.findViewById<TextView>(R.id.product_price).setHtml(price, this)
        view.findViewById<TextView>(R.id.product_description).setTextOrHide(description)
    }

    override fun onSelect(view: View) {
        // isSelectable returns true even without a link, so the tap is accepted but then does
        // nothing.
        if(link.isDefined()) {
            openLink(link)
        }
    }
}
