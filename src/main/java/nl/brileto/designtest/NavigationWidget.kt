/*
 * Builds a navigation button from JSON. It has a name (defaulting to "???"), icon, image, link,
 * text colour (default #CCCCCC), a mask flag and a loading-indicator flag. Binding preloads the
 * link, sets a ripple background, shows the icon and mask, hides the spinner and fills the label.
 * When show_loading_indicator is true, selecting the button swaps the icon and mask for the
 * spinner before opening the link, and a REQUEST_FINALIZED message swaps them back.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.button_widget.view.*

import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class NavigationWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val text_color = obj.optColor("text_color", AppColor("#CCCCCC"))
    val mask = obj.optBoolean("mask", true)
    val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)

    override fun viewResourceIdentifier() = R.layout.button_widget
    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)

        view.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Colors.TextColor))

        // Icon and mask are shown on every bind, which undoes any spinner state left over from an
        // earlier selection.
        view.iconView.visibility = View.VISIBLE
        view.maskView.visibility = View.VISIBLE

        view.setIconAndImage(icon, image, mask, colorWithName(Colors.BackgroundColor).toInt())

        // Set loading indicator to inactive
        view.loading.visibility = View.GONE

        // The label uses this widget's own text_color, not the theme TextColor used for the ripple
        // above.
        view.configureLabel(nl.brileto.landbouwkring.R.id.textView, name, text_color.toInt())
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        // The view is read with null checks because a message can arrive while no view is bound,
        // and then nothing changes.
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED && show_loading_indicator) {
            // Set loading indicator to inactive
            view?.iconView?.visibility = View.VISIBLE
            view?.maskView?.visibility = View.VISIBLE
            view?.loading?.visibility = View.GONE
        }
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        // Show loading indicator instead of the icon.
        if(show_loading_indicator) {
            view.iconView.visibility = View.GONE
            view.maskView.visibility = View.GONE
            view.loading.visibility = View.VISIBLE
        }

        openLink(link)
    }
}
