/*
 * Big text input that shows an optional title and an edit field configured from data. It keeps
 * submit_value in step with the typed text and puts it into the form under data.submit_name.
 * configureView removes the previously kept watcher before setText and attaches the new one
 * afterwards. Restoring submit_value on a reused view therefore fires no watcher and clears no
 * other widgets.
 */
package nl.brileto.designtest

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputTextBigWidget
import nl.brileto.designtest.extensions.keepTextWatcher
import nl.brileto.designtest.extensions.removeKeptTextWatcher
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

open class ClassiInputTextBigWidget (val obj: JSONObject, parent: Node?): Widget(obj, parent){

    val data = DataStructureClassiInputTextBigWidget(obj)

    var submit_value = data.value

    override fun viewResourceIdentifier() = R.layout.classi_input_text_big_widget

    /**
     * Computed once at construction from the initial submit_value; later typing does not change
     * it.
     */
    override var contentHash: Int = super.contentHash + submit_value.hashCode()

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.isNotBlank())

        // Multiline means no line limit; otherwise the field is limited to a single line.
        view.findViewById<EditText>(R.id.edit_field).maxLines = if (data.multiline) Integer.MAX_VALUE else 1
        view.findViewById<EditText>(R.id.edit_field).hint = data.placeholder
        view.findViewById<EditText>(R.id.edit_field).setKeyboardType(data.keyboardType, data.multiline, false)
        view.findViewById<EditText>(R.id.edit_field).removeKeptTextWatcher()
        view.findViewById<EditText>(R.id.edit_field).setText(submit_value)
        view.findViewById<EditText>(R.id.edit_field).keepTextWatcher(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Do nothing
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // A null text is stored as an empty string.
                submit_value = p0?.toString() ?: ""
                AlmaLog.d("${data.submit_name} $submit_value")

            }
            override fun afterTextChanged(p0: Editable?) {
                // Every edit, including deletions, passes data.onfocusClearGroup to
                // clearWidgetsWithName.
                clearWidgetsWithName(data.onfocusClearGroup)

            }

        })
    }

    override fun formData(): FormData {
        // Starts from the base form data and adds this field's text.
        val form = super.formData()
        form.put(data.submit_name,  submit_value)
        return form
    }
}
