/*
 * Shows a product row with an image, title, subtitle, an optional coloured highlight pill and a
 * more-info line, all read from JSON when the widget is constructed. configureView tints the text
 * with the theme's TextColor. When a link is defined, it also adds a ripple background and a
 * tinted icon, and onSelect opens that same link. The pill uses its own colour pair:
 * highlight_color fills it, and the inverse of that colour is used for the text on top of it.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ProductRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val highlight_title = obj.getStringWithDefault("highlight_title", "")
    /**
     * Defaults to transparent when the JSON gives no highlight colour.
     */
    val highlight_color = obj.optColor("highlight_color", AppColor.transparent())
    /**
     * Derived once at construction, so the pill text contrasts with whatever fill the JSON
     * supplies.
     */
    val highlight_color_text = highlight_color.inverseColor()
    val more_info = obj.getStringWithDefault("more_info", "")
    /**
     * When missing, the image falls back to the same name the icon uses as its default.
     */
    val image = obj.getStringWithDefault("image", "md-chevron-right")
    val icon = obj.getStringWithDefault("icon", "md-chevron-right")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.product_row_widget
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        preloadLink(link)

        // Without a link, the background and the icon holder are left as the layout defines them;
        // the icon is not hidden here.
        if(link.isDefined()) {
            val ripple = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Colors.HighlightColor))
            view.setBackground(ripple)
            view.findViewById<ImageHolder>(R.id.product_icon).setImage(icon, colorWithName(Colors.TextColor).toInt())
        }

        view.findViewById<ImageHolder>(R.id.product_image).setImage(image)

        view.findViewById<TextView>(R.id.product_title).text = title
        view.findViewById<TextView>(R.id.product_title).setTextColor(colorWithName(Colors.TextColor).toInt())

        view.findViewById<TextView>(R.id.product_subtitle).text = sub_title
        view.findViewById<TextView>(R.id.product_subtitle).setTextColor(colorWithName(Colors.TextColor).toInt())

        // isNotBlank treats a title made only of whitespace as absent, which hides the pill.
        if(highlight_title.isNotBlank()) {
            view.findViewById<LinearLayout>(R.id.product_pill).setGradientBackgroundColor(highlight_color)
            view.findViewById<TextView>(R.id.product_highlight).text = highlight_title
            view.findViewById<TextView>(R.id.product_highlight).setTextColor(highlight_color_text.toInt())
        } else {
            // GONE removes the pill from the layout entirely, so no empty space is left where it
            // would be.
            view.findViewById<LinearLayout>(R.id.product_pill).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.product_moreinfo).text = more_info
        view.findViewById<TextView>(R.id.product_moreinfo).setTextColor(colorWithName(Colors.TextColor).toInt())
    }

    override fun onSelect(view: View) {
        // Same link check as in configureView, so a row without a link ignores taps.
        if(link.isDefined()) {
            openLink(link)
        }
    }
}
