/*
 * Shows a titled, single-line text field and keeps the typed text for form submission. The
 * constructor reads title, placeholder, value, submit name and keyboard type from the JSON object,
 * with defaults for missing keys. configureView fills the EditText from value and then attaches a
 * watcher that copies each edit back into value. formData reads that field, so it returns whatever
 * was last typed, or the JSON value if the field was never edited.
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
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A nested text input widget.
 */
open class InputRowInputWidget: InputNestedAbstract {

	/// The view title.
	val title: String

	/// The view placeholder.
	val placeholder: String

	/// The view current value.
	var value: String

	// The key for submitting the value.
	val name: String

	// The keyboard type.
	var keyboard_type: String

	constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
		title = obj.getStringWithDefault("title", "")
		placeholder = obj.getStringWithDefault("placeholder", "")
		value = obj.getStringWithDefault("value", "")
		// The fallback "unnamed" means formData never uses an empty key when submit_name is
		// absent.
		name = obj.getStringWithDefault("submit_name", "unnamed")
		keyboard_type = obj.getStringWithDefault("keyboard_type", "text")
	}

	override fun viewResourceIdentifier(): Int {
		return R.layout.input_row_widget_text
	}

	override fun configureView(view: View) {

		// The title becomes the layout's floating hint; the placeholder, if any, goes on the
		// EditText's own hint below.
		view.findViewById<TextInputLayout>(R.id.input_layout_name).setHint(title)
		// This comes before setText, and the new watcher is attached only at the end, so the
		// programmatic setText does not reach the watcher set up below.
		view.findViewById<EditText>(R.id.editText).removeKeptTextWatcher()
		view.findViewById<EditText>(R.id.editText).setText(value)
		// Puts the cursor after the last character, e.g. value "abc" gives selection index 3.
		view.findViewById<EditText>(R.id.editText).setSelection(value.length)
		view.findViewById<EditText>(R.id.editText).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<EditText>(R.id.editText).setHintTextColor(AppColor.separatorColor(this).toInt())

		if (!this.placeholder.isBlank()) {
			// Show the placeholder as hint, with an empty error line below the field.
			view.findViewById<TextInputLayout>(R.id.input_layout_name).error = " "
			view.findViewById<EditText>(R.id.editText).hint = this.placeholder
			view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
		}

		view.findViewById<EditText>(R.id.editText).setKeyboardType(this.keyboard_type)
		view.findViewById<EditText>(R.id.editText).background.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)
		view.findViewById<EditText>(R.id.editText).keepTextWatcher(object: TextWatcher {

			override fun afterTextChanged(editable: Editable) {
				// Runs after every edit, so value always holds the full current text.
				value = editable.toString()
			}

			override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
		})
	}

	/**
	 * Builds a fresh FormData without calling super, so the result holds exactly one entry, name
	 * mapped to value.
	 */
	override fun formData(): FormData {
		val m = FormData()
		m.put(this.name, this.value)
		return m
	}


}
