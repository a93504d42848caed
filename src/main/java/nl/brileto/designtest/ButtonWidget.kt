/*
 * Shows a single button with a name and an optional image or icon, and opens its link when
 * selected. configureView clears the background and adds a ripple only when the link is defined.
 * It then hands the picture and mask choice to setImage. With show_loading_indicator set, onSelect
 * swaps the picture for a loading view, and a REQUEST_FINALIZED message restores it through
 * setImage.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import kotlinx.android.synthetic.main.button_widget.view.*

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ButtonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")
    val badge = obj.getStringWithDefault("badge", "")
    var link = obj.optLink("link")
    val mask = obj.optBoolean("mask",false)
    val show_loading_indicator = obj.optBoolean("show_loading_indicator",false)

    override fun viewResourceIdentifier(): Int = R.layout.button_widget
    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)

        view.setBackgroundColor(0)
        // Without a defined link the button keeps a plain transparent background and no touch
        // ripple.
        if (link.isDefined()) {
            view.setRipple( AppColor(0), AppColor.highlightColor(this))
        }
        view.imageView.visibility = View.INVISIBLE
        view.imageView.backgroundColor = AppColor.lightgrey().toInt()
        view.iconView.visibility = View.INVISIBLE
        setImage(view)

        view.loading.visibility = View.GONE
        view.textView.text = name
        view.textView.setTextColor(AppColor.textColor(this).toInt())
    }

    /**
     * Shows image and mask, hides the loader, then fills them. An image is tinted with the text
     * color and gets either the egg-shaped mask or a plain black one. Otherwise an icon is tinted
     * with the contrast color and gets a black mask. With neither set, the views are made visible
     * but keep whatever content they already held.
     */
    private fun setImage(view: View) {
        view.imageView.visibility = View.VISIBLE
        view.maskView.visibility = View.VISIBLE
        view.loading.visibility = View.GONE
        if (!image.isBlank()) {
            view.imageView.setImage(image, AppColor.textColor(this).toInt())
            view.imageView.visibility = View.VISIBLE
            if (mask) {
                view.maskView.setMask(R.drawable.egg)
            }
            else {
                view.maskView.setMask(ColorDrawable(Color.BLACK))
            }
        } else if (!icon.isBlank()) {
            view.imageView.setImage(icon, AppColor.contrastColor(this).toInt())
            view.imageView.visibility = View.VISIBLE
            view.maskView.setMask(ColorDrawable(Color.BLACK))
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        // Only this message type ends the loading state that onSelect entered; other messages
        // leave it showing.
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED) {
            if (show_loading_indicator) {
                // Safe calls are used because the widget may have no view when the message
                // arrives, in which case nothing is restored.
                view?.imageView?.visibility = View.VISIBLE
                view?.maskView?.visibility = View.VISIBLE
                view?.let { setImage(it) }
            }
        }
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        if (show_loading_indicator){
            // The image and mask stay hidden, and the spinner keeps showing, until a
            // REQUEST_FINALIZED message reaches onMessage.
            view.imageView.visibility = View.GONE
            view.maskView.visibility = View.GONE
            view.loading.visibility = View.VISIBLE
        }
        openLink(link)
    }
}
