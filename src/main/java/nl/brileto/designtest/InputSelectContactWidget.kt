/*
 * Shows a row that works as a checkbox, with a title, an optional subtitle, an image and a badge
 * that shows a check mark while value is true. A tap flips value, redraws the badge and opens
 * onchange. An UPDATE_VALUE message whose result object holds submit_name overwrites value, and an
 * error string is only logged. formData reports the state as the string "true" or "false".
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.BadgeElement
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class InputSelectContactWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.input_select_contact_widget
    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val image = obj.getStringWithDefault("image", "")
    /**
     * The value is false when the key is absent.
     */
    var value = obj.optBoolean("value", false)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val onchange = obj.optLink("onchange")


    override fun configureView(view: View) {
        view.setRipple(this)
        view.findViewById<TextView>(R.id.titleLabel).text = title
        view.findViewById<TextView>(R.id.titleLabel).textColor = AppColor.textColor(this).toInt()
        view.findViewById<TextView>(R.id.subtitleLabel).textColor = AppColor.textColor(this).toInt()

        // A subtitle made only of whitespace counts as blank; GONE also removes the space it would
        // take up.
        if (!subtitle.isBlank()) {
            view.findViewById<TextView>(R.id.subtitleLabel).text = subtitle
            view.findViewById<TextView>(R.id.subtitleLabel).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.subtitleLabel).visibility = View.GONE
        }

        view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())

        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        updateCheckbox(view)

        // value is flipped before the badge is redrawn, so the badge always shows the new state.
        // The link is opened on every tap without checking isDefined.
        view.onClick {
            value = !value
            updateCheckbox(view)
            openLink(onchange)
        }
    }

    /**
     * Both states use the same colours; unchecked shows an empty badge string instead of an icon.
     */
    private fun updateCheckbox(view: View) {
        if (value) {
            view.findViewById<BadgeElement>(R.id.badge).setBadgeIcon("md-check", AppColor.contrastColor(this), AppColor.white())
        } else {
            view.findViewById<BadgeElement>(R.id.badge).setBadgeString("", AppColor.contrastColor(this), AppColor.white())
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.UPDATE_VALUE) {
            // This handler does not look for a submit_name parameter; it matches on a key inside
            // the result object instead.
            val results = message.parameters["result"] as? JSONObject

            val error = message.parameters["error"] as? String

            if (results != null) {
                // A result only changes the value if it holds this widget's submit_name, and only
                // while a view exists. The badge is redrawn to match.
                if (results.has(submit_name)) {
                    view?.let {
                        // getBoolean throws if the entry is neither a boolean nor "true"/"false".
                        value = results.getBoolean(submit_name)
                        updateCheckbox(it)
                    }
                }
            } else if (error != null) {
                // An error changes nothing on screen.
                AlmaLog.d(error)
            }
        }
    }

    override fun formData(): FormData {
        // This starts from an empty FormData rather than super.formData(), so only this one entry
        // is returned.
        val fd = FormData()
        fd.put(submit_name, if (value) "true" else "false")
        return fd
    }

}
