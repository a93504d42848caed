/*
 * Shows an on/off switch with a label as one input in a row. Its state starts from JSON (default
 * false). The check listener keeps it in step with the user, and formData sends it under the
 * submit name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputRowSwitchWidget(obj: JSONObject, parent: Node?): InputNestedAbstract(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    var value = obj.optBoolean("value", false)
    val name = obj.getStringWithDefault("submit_name", "unnamed")

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_row_widget_switch
    }

    override fun configureView(view: View) {
        view.configureLabel(nl.brileto.landbouwkring.R.id.textView, title, AppColor.textColor(this).toInt())
        val switch = view.findViewById(R.id.switchView) as Switch

        switch.isChecked = value

        // The listener is attached after isChecked is set, so restoring the stored value does not
        // fire it.
        switch.setOnCheckedChangeListener{_: CompoundButton, isChecked:Boolean ->
            value = isChecked
        }
    }

    override fun formData(): FormData {
        val data = FormData()
        // The value is always sent as the literal text "true" or "false".
        data.put(name, if (value)  "true" else "false")

        return data
    }
}
