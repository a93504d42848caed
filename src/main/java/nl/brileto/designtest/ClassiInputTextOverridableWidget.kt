/*
 * Shows a text field paired with a switch that lets the user either keep a parent value or enter
 * their own. configureView fills the title, label and field, then updateState wires the switch and
 * a text watcher so the two stay in step. Switching on copies the parent value in and shows it in
 * the placeholder color, typing exactly the parent value switches it on, and any other text
 * switches it off. current_value and current_override hold the live state between bindings and are
 * what formData submits.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import java.text.NumberFormat
import java.util.Currency

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputTextOverridableWidget
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.keepTextWatcher
import nl.brileto.designtest.extensions.removeKeptTextWatcher
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.find
import org.jetbrains.anko.onFocusChange
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiInputTextOverridableWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_text_overridable_widget
    }

    val data: DataStructureClassiInputTextOverridableWidget = DataStructureClassiInputTextOverridableWidget(obj)

    /**
     * Seeded from the parsed data and then changed by the listeners in updateState; configureView
     * reads them back, so rebinding the view shows the user's edits rather than the original
     * values.
     */
    var current_value = data.valueText
    var current_override = data.valueOverride

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.find<TextView>(R.id.title).setIsVisibleBool(data.title.length > 0)
        view.find<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.label_title).text = data.titleOverride
        view.find<TextView>(R.id.label_title).setWidgetStyle(data.titleOverride_style(this))

        view.find<EditText>(R.id.edittext).setMaxLines(if (data.multiline) Int.MAX_VALUE else 1)
        view.find<EditText>(R.id.edittext).hint = data.placeholder
        view.find<EditText>(R.id.edittext).setKeyboardType(data.keyboardType, data.multiline, false)
        view.find<EditText>(R.id.edittext).removeKeptTextWatcher()
        // The field is filled here, before updateState attaches its text watcher, so this first
        // write does not pass through that watcher's switch logic.
        setValueTextHolder(view.find<EditText>(R.id.edittext), current_value)

        updateState(view)
    }

    private fun updateState(view: View) {
        // Detach any previous listener before changing the checked state
        view.find<Switch>(R.id.checkbox).setOnCheckedChangeListener { _, _ -> }
        // The checked state follows current_override.
        view.find<Switch>(R.id.checkbox).isChecked = current_override

        // With override on, the field shows the parent value; this write also comes before the new
        // watcher is attached.
        if (current_override) {
            view.find<EditText>(R.id.edittext).setText(data.parentValueText)
        }

        view.find<EditText>(R.id.edittext).textColor = (if (current_override) AppColor.placeholderColor(this) else AppColor.textColor(this)).toInt()

        view.find<Switch>(R.id.checkbox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                current_override = isChecked
                // Turning override on replaces the field with the parent value, then drops focus
                // and the keyboard so the user is not left editing inherited text.
                if (isChecked) {
                    view.find<EditText>(R.id.edittext).setText(data.parentValueText)
                    view.find<EditText>(R.id.edittext).clearFocus()
                    activity?.hideKeyboard()
                } else {
                    // Turning it off clears the field only if it still holds the parent value, so
                    // text the user typed is kept.
                    if (view.find<EditText>(R.id.edittext).text.toString() == data.parentValueText) {
                        view.find<EditText>(R.id.edittext).setText("")
                    }
                }

                view.find<EditText>(R.id.edittext).textColor = (if (current_override) AppColor.placeholderColor(this@ClassiInputTextOverridableWidget) else AppColor.textColor(this@ClassiInputTextOverridableWidget)).toInt()
            }
        })

        view.find<EditText>(R.id.edittext).keepTextWatcher(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With parent value "Main St", typing "Main St" checks the switch and "Main S"
                // unchecks it, and the switch listener above then runs.
                if (view.find<EditText>(R.id.edittext).text.toString() == data.parentValueText) {
                    view.find<Switch>(R.id.checkbox).isChecked = true
                } else {
                    if (view.find<Switch>(R.id.checkbox).isChecked) {
                      view.find<Switch>(R.id.checkbox).isChecked = false
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // current_value follows the raw field text on every change; null text is stored as
                // an empty string.
                current_value = text?.toString() ?: ""
            }
        })


        view.find<EditText>(R.id.edittext).onFocusChange { focusedView, hasFocus -> AlmaLog.d("Focus ${hasFocus}")
            if (!hasFocus) activity?.hideKeyboard() }


    }


    fun setValueTextHolder(textView: TextView, value: String) {
        // Red is the starting color; every path but a failed currency format replaces it.
        textView.setTextColor(Color.RED)

        when (data.formatType.toLowerCase()) {
            "currency" -> {
                // Currency
                try {
                    // Currency: "12,5" becomes 12.5 and is formatted with the default locale's
                    // currency pattern using the formatName code; an unknown code or a blank or
                    // non-numeric value lands in the catch, which shows the raw value still in
                    // red.
                    val currency = Currency.getInstance(data.formatName)
                    val parsedInt = java.lang.Double.parseDouble(value.replace(",", "."))
                    val format = NumberFormat.getCurrencyInstance()
                    format.currency = currency
                    textView.text = format.format(parsedInt)
                    textView.setTextColor(AppColor.textColor(this).toInt())
                } catch (e: Exception) {
                    textView.text = value
                }
            }
            else -> {
                if (!value.isBlank()) {
                    // For the password keyboard type each character other than a line break
                    // becomes a bullet, so "abc" shows as three bullets.
                    val valueWithTextProtection = if (data.keyboardType == "password") { value.replace(Regex("."), "\u2022") } else value
                    textView.text = valueWithTextProtection
                    textView.setTextColor(AppColor.textColor(this).toInt())
                } else {
                    // A blank value empties the field and uses the text color passed through
                    // lighten(50).
                    textView.text = ""
                    textView.setTextColor(AppColor.textColor(this).lighten(50).toInt())
                }
            }
        }
    }
    
    override fun formData(): FormData {
        val form_data = super.formData()
        // The override flag is submitted as the string "true" or "false".
        form_data.put(data.submitNameText, current_value)
        form_data.put(data.submitNameOverride, if (current_override) "true" else "false")
        return form_data
    }
}
