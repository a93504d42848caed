/*
 * Shows one participant row built from a JSON object: a title, an image that opens through
 * Link.openImage when tapped, a strip of colored icon badges, and an optional switch. Toggling the
 * switch updates value at once and opens the onchange link. A later UPDATE_VALUE message either
 * confirms the new state from its result or, on error, rolls value and the switch back to
 * confirmed_value. formData submits value under submit_name.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.*
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ParticipantWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * A badge in the icon strip: the icon drawn in white on a circle of background_color, which is
     * grey when the key is absent.
     */
    class Icon(obj: JSONObject) {
        val icon = obj.getStringWithDefault("icon", "")
        val background_color = obj.optColor("background_color", AppColor.grey())
    }

    val title: String = obj.getStringWithDefault("title", "")
    val image: String = obj.getStringWithDefault("image", "")
    /**
     * value is the state the user sees, which may not be accepted yet; confirmed_value is the last
     * state taken from the JSON or from a result message, and an error restores it.
     */
    var value: Boolean = obj.optBoolean("value", false)
    private var confirmed_value: Boolean = value

    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val onchange: Link = obj.optLink("onchange")
    val link: Link = obj.optLink("link")
    val icons: List<Icon> = obj.getJSONObjectArray("icons").map { Icon(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.participant_widget
    }

    override fun isSelectable() : Boolean {
        return true
    }

    override fun configureView(view: View) {

        preloadLink(link)

        if (link.isDefined()) {
            view.setRipple(this)
        }

        view.findViewById<TextView>(R.id.titleLabel).text = title

        view.findViewById<ImageHolder>(R.id.imageView).apply {
            setBackgroundColor(AppColor.imageMaskBackground().toInt())
            if (image.isNotBlank()) {
                setImage(image)
            }
        }

        view.findViewById<MaskableFrameLayout>(R.id.imageViewMask).setOnClickListener {
            openLink(Link.openImage(this.image))
        }

        // The holder is emptied first so that running configureView again on the same view does
        // not add a second set of badges.
        view.findViewById<LinearLayout>(R.id.iconHolder).apply {
            removeAllViews()
            for (icon in icons) {
                val iconHolder = activity!!.inflate(R.layout.participant_widget_icon).apply {
                    findViewById<ImageHolder>(R.id.icon_badge).setImage(icon.icon, AppColor.white().toInt())
                    setColoredCircle(icon.background_color)
                }
                addView(iconHolder)
                iconHolder.updateLinearLayoutParams(null, null, null, null, 10)
            }
        }

        view.findViewById<Switch>(R.id.switch_button).apply {
            // The switch is shown only when submit_name is non-blank, because formData and result
            // lookups use that name as their key.
            setIsVisibleBool(!submit_name.isBlank())
            // The listener is cleared before setChecked so that restoring the model state cannot
            // trigger an older listener and open onchange. The real listener is attached only
            // after the switch already holds value.
            setOnCheckedChangeListener { _, _ -> }
            setChecked(value)
        }

        // Tapping anywhere in the holder flips the switch, which then runs the checked listener
        // below.
        view.findViewById<LinearLayout>(R.id.checkbox_holder).setOnClickListener {
            view.findViewById<Switch>(R.id.switch_button).apply {
                setChecked (!isChecked)
            }
        }

        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != value) {
                value = isChecked
                openLink(onchange)
            }
        }

        if(link.isDefined()) {
            view.setRipple(this)

            view.setOnClickListener {
                openLink(this.link)
            }
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if(message.type == WidgetMessage.Type.UPDATE_VALUE) {
            val result = message.parameters["result"] as? JSONObject
            val error = message.parameters["error"] as? String

            if(result != null) {
                // A result without the submit_name key leaves value and confirmed_value unchanged.
                if (result.has(submit_name)) {
                    val view = view
                    // If the widget has no view, the result is dropped and both fields keep their
                    // old state.
                    if (view != null) {
                        val new_val = result.getBoolean(submit_name)
                        value = new_val
                        confirmed_value = new_val
                        view.findViewById<Switch>(R.id.switch_button).setChecked(new_val)
                    }
                }
            }
            else if(error != null) {
                AlmaLog.d(error)

                // value goes back to confirmed_value before setChecked, so the listener sees no
                // difference and does not open onchange. Example: confirmed is false, the user
                // switched to true, an error arrives, and value and the switch return to false.
                value = confirmed_value
                val view = view
                if (view != null) {
                    view.findViewById<Switch>(R.id.switch_button).setChecked(value)
                }
            }
        }
    }

    override fun formData(): FormData {
        return FormData().apply {
            // Sent as the string "true" or "false".
            put(submit_name, if(value) "true" else "false")
        }
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
