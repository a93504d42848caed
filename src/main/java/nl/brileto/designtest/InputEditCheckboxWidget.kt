/*
 * Shows a titled on/off switch whose state lives in `value` and is submitted as "true" or "false"
 * under submit_name. When the user flips the switch and an onchange link is set, the link is
 * opened and the switch is disabled until onMessage gets an UPDATE_VALUE reply. A result
 * containing submit_name replaces `value`, while an error flips `value` back. Either reply
 * re-enables the switch. configureView is called again to show the new state without firing
 * onchange.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.Switch
import android.widget.TextView
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputEditCheckboxWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val submit_name: String = this.obj.getStringWithDefault("submit_name", "")
    val title: String = this.obj.getStringWithDefault("title", "")
    var value: Boolean = this.obj.optBoolean("value", false)
    val onchange: Link = this.obj.optLink("onchange")

    override fun viewResourceIdentifier(): Int { return R.layout.input_edit_checkbox_widget }

    override fun formData(): FormData {
        // Starts from an empty FormData rather than super.formData(), so only this switch's entry
        // is returned.
        val data = FormData()
        data.put(submit_name, if (value) "true" else "false")
        return data
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).setText(title)
        // A tap anywhere on the row toggles the switch while it is enabled, which then runs the
        // checked-change listener below.
        view.setOnClickListener {
            // While the switch is disabled and waiting on onchange, taps on the row are ignored.
            if (view.findViewById<Switch>(R.id.switch_button).isEnabled) view.findViewById<Switch>(R.id.switch_button).isChecked = !view.findViewById<Switch>(R.id.switch_button).isChecked
        }
        view.setRipple(this)
        // Replace any previous listener so restoring the state doesn't trigger it
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, _ ->}
        view.findViewById<Switch>(R.id.switch_button).isChecked = value
        // Without an onchange link only `value` changes and the switch stays enabled.
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, isChecked ->
            value = isChecked
            if (onchange.isDefined()) {
                this@InputEditCheckboxWidget.openLink(onchange)
                // The switch stays disabled until onMessage re-enables it after a result or an
                // error.
                view.findViewById<Switch>(R.id.switch_button).isEnabled = false
            }
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.UPDATE_VALUE) {
            // The safe casts turn a missing or wrongly typed entry into null, and a result is
            // checked before any error.
            val result = message.parameters["result"] as? JSONObject
            val error = message.parameters["error"] as? String
            if (result != null) {
                // getBoolean accepts a boolean or the strings "true"/"false" and throws
                // JSONException for anything else.
                if (result.has(submit_name)) {
                    this.view?.let {
                        val new_val = result.getBoolean(submit_name)
                        value = new_val
                        // configureView installs the no-op listener before setting isChecked, so
                        // applying the returned value doesn't open onchange again.
                        configureView(it)
                        it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                    }
                }
                // The switch is re-enabled even when the result has no entry for submit_name,
                // leaving `value` as the user set it.
                view?.let {
                    it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                }
            } else if (error != null) {
                view?.let {
                    // `value` already holds the state the user picked, so flip it back and restore
                    // the switch through configureView, which doesn't fire onchange.
                    value = !value
                    configureView(it)
                    it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                }
            }
        }
    }

}
