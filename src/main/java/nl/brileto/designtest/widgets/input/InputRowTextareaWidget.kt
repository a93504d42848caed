/*
 * Shows a multi-line text field inside a TextInputLayout as one input in a row. configureView
 * fills the field from the stored value and restyles it with the app text colour. A kept
 * TextWatcher then copies each edit back, trimmed, into value, and formData sends that under the
 * submit name.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.PorterDuff
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.keepTextWatcher
import nl.brileto.designtest.extensions.removeKeptTextWatcher
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputRowTextareaWidget(obj:JSONObject, parent: Node?): InputNestedAbstract(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    var value = obj.getStringWithDefault("value", "")
    val name = obj.getStringWithDefault("submit_name", "unnamed")
    val numLines = obj.optInt("lines", 2)

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_row_widget_textarea
    }

    /**
     * Unlike the other field types, this one asks for a separator by default.
     */
    override fun separator_default(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        // The previous watcher is removed first so that neither this setText nor an earlier
        // widget's watcher writes stale text into value. A new one is added only after the field
        // is filled.
        view.findViewById<EditText>(R.id.editText).removeKeptTextWatcher()
        // A blank value is shown as a single space, so "" appears as " " while value itself stays
        // "". The watcher is not attached yet.
        view.findViewById<EditText>(R.id.editText).setText(value+if(value.isBlank()) " " else "");
        view.findViewById<TextInputLayout>(R.id.input_layout_name).setHint(title)
        view.findViewById<EditText>(R.id.editText).setTextColor(AppColor.textColor(this).toInt())
        // With a placeholder, the hint goes on the EditText itself, and the layout's error slot is
        // turned on with a one-space message.
        if (!placeholder.isBlank()) {
            view.findViewById<TextInputLayout>(R.id.input_layout_name).setError(" ")
            view.findViewById<EditText>(R.id.editText).hint = placeholder
            view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
        }
        // SRC_ATOP recolours the field's background (its underline) to the text colour while
        // keeping the background's shape.
        view.findViewById<EditText>(R.id.editText).background.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)

        view.findViewById<EditText>(R.id.editText).keepTextWatcher(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Whitespace is trimmed on every change, so "  abc " is stored and submitted as
                // "abc".
                value = editable.toString().trim()
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int,
                                           count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence, start: Int,
                                       before: Int, count: Int) {

            }
        })
    }

    override fun formData(): FormData {
        val data = FormData()
        data.put(name, value)

        return data
    }

}
