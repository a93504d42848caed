/*
 * Draws a selectable row with an icon or image in a circle and a text label, and opens its link
 * when tapped. Settings come from JSON at construction. configureView builds the ripple
 * background, badge circle, icon color and text alignment, and resets the loading state. When
 * show_loading_indicator is set, onSelect swaps the icon for a progress spinner before opening the
 * link, and onMessage swaps it back on REQUEST_FINALIZED. The class is open so
 * ButtonIconLeftWidget can reuse it with another layout.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

open class ButtonIconRightWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val name = obj.getStringWithDefault("name", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    /**
     * When true, the circle is filled with the contrast color and the icon drawn in the text
     * color. When false, the circle is transparent and the icon uses the contrast color.
     */
    val icon_badge = obj.optBoolean("icon_badge", false)
    /**
     * Makes the ripple's base color transparent instead of the background color.
     */
    val clear_background = obj.optBoolean("clear_background", false)

    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")

    /**
     * Only "center" and "right" change the alignment; any other value aligns to the start.
     */
    val text_align = obj.getStringWithDefault("text_align", "left")

    val link = obj.optLink("link")
    val mask = obj.optBoolean("mask", false)

    /**
     * Enables the icon-to-spinner swap in onSelect and the swap back in onMessage.
     */
    val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)

    override fun viewResourceIdentifier(): Int { return R.layout.button_icon_right_widget }

    override fun isSelectable(): Boolean { return true }

    override fun separator_default(): Boolean { return true }

    override fun configureView(view: View) {
        // Link ripple
        val background_color = if(clear_background) AppColor.transparent() else this.colorWithName(Node.Colors.BackgroundColor)

        // The ripple is set only for a defined link; otherwise the layout's own background stays.
        if(this.link.isDefined()) {
           view.background = Ripple.getAdaptiveRippleDrawable(
                background_color,
                this.colorWithName(Node.Colors.ContrastColor)
            )
        }

        // The cast needs the layout's circle background to be a GradientDrawable, or a
        // ClassCastException is thrown.
        val background_cirlce = view.findViewById<FrameLayout>(R.id.button_circle)
        (background_cirlce.background as GradientDrawable).setColor(if(icon_badge) this.colorWithName(Node.Colors.ContrastColor).toInt() else Color.TRANSPARENT)

        val icon_color = if(icon_badge) this.colorWithName(Node.Colors.TextColor).toInt() else this.colorWithName(Node.Colors.ContrastColor).toInt()

        // loading
        view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        // Resets the icon to visible and the spinner to hidden, so a reused view left loading by
        // onSelect shows its icon again.
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        view.setIconAndImage(
                this.icon,
                this.image,
                this.mask,
                icon_color
        )

        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        view.findViewById<TextView>(R.id.textView).let {
            // For example, "right" maps to Gravity.END, and "justify" or "" fall back to
            // Gravity.START.
            it.gravity = when(this.text_align) {
                "center" -> Gravity.CENTER_HORIZONTAL
                "right" -> Gravity.END
                else -> Gravity.START
            }

            it.text = name
            it.setTextColor(colorWithName(Colors.TextColor).toInt())

        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        // view may be null here if the widget has no view at the moment, so each lookup uses ?.
        if(message.type == WidgetMessage.Type.REQUEST_FINALIZED) {
            if(show_loading_indicator) {
                view?.findViewById<ImageView>(R.id.iconView)?.visibility = View.VISIBLE
                view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
                view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
            }
        }
    }

    /**
     * The spinner is shown before openLink and stays until a REQUEST_FINALIZED message reaches
     * onMessage.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)

        if(show_loading_indicator) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }

        // forward click to component
        openLink(link)
    }
}
