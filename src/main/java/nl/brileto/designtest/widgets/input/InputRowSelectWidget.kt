package nl.brileto.designtest.widgets.input

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The select input widget lets you select a value from a predefined list of options.
 */
class InputRowSelectWidget: InputNestedAbstract {

	/**
	 * A missing "key" or "value" becomes an empty string.
	 */
	class Item {

		/// Key is serialized on submit.
		val key: String

		/// Value to choose and represent.
		val value: String

		constructor(obj: JSONObject) {
			key = obj.getStringWithDefault("key", "")
			value = obj.getStringWithDefault("value", "")
		}
	}

	/// Input title.
	val title: String

	/// The key for submitting the value.
	val name: String

	/// List of item options to choose from.
	val items: List<Item>

	/// The current value.
	var valueString: String

	// The index of currently selected item.
	var selectedIndex: Int

	constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
		title = obj.getStringWithDefault("title", "")
		name = obj.getStringWithDefault("submit_name", "unknown")
		// The order of "options" sets the indices used by selectedIndex and by the dialog list.
		items = obj.getJSONObjectArray("options").map { Item(it) }

		// Prepare initial value.
		valueString = obj.getStringWithDefault("value", "")
		// A blank value selects index 0, even if there are no items. A value that matches no key
		// gives -1. For example, with keys ["a","b"], "b" gives 1 and "z" gives -1.
		selectedIndex = when (valueString.isBlank()) {
			false -> items.indexOfFirst { it.key == valueString }
			true -> 0
		}
	}

	override fun viewResourceIdentifier(): Int {
		return R.layout.input_row_widget_option
	}

	override fun configureView(view: View) {
		view.configureLabel(R.id.textView, this.title, AppColor.textColor(this).toInt())
		val button = view.findViewById(R.id.button) as Button
		// getOrNull turns -1 or an empty list into the " ---" label.
		button.text = items.getOrNull(selectedIndex)?.value ?: " ---"

		button.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// prepare the dialog building
				val options = items.map { it.value }
				// options is items mapped in order, so the dialog position indexes items directly.
				val onDialogClick = DialogInterface.OnClickListener { dialog, selectionIndex ->
					// Use the selectionIndex to get the value and set it as button's text.
					selectedIndex = selectionIndex
					button.setText(items[selectionIndex].value)
					dialog.cancel()
				}
				// build the dialog 2 launch and launch it
				val ldf = ListDialogFragment()

				// The view's context must be an Activity for this cast.
				ldf.show((view.context as Activity).fragmentManager, title, options, selectedIndex, onDialogClick)
			}
		})
	}
	override fun formData(): FormData {
		val m = FormData()
		// A selection of -1 submits an empty string.
		m.put(this.name, this.items.getOrNull(selectedIndex)?.key ?: "")
		return m
	}


	class ListDialogFragment : DialogFragment() {

		/**
		 * The listener lives on the instance because the Bundle carries only the list, index and
		 * title.
		 */
		var onClickListener: DialogInterface.OnClickListener? = null

		fun show(fragmentManager: FragmentManager, title: String, list: List<String>, selectionIndex: Int, onClickListener: DialogInterface.OnClickListener) {
			this.onClickListener = onClickListener
			val args = Bundle()
			args.putStringArray("list", list.toTypedArray())
			args.putInt("selectionIndex", selectionIndex)
			args.putString("title", title)
			this.arguments = args
			this.show(fragmentManager, title)
		}

		override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
			val builder = AlertDialog.Builder(activity)
			// Get arguments.
			val title = this.arguments.getString("title")
			// The String array stored in show is read back as CharSequence[]. Java array
			// covariance allows this.
			val list = this.arguments.getCharSequenceArray("list")
			// Passing -1 to setSingleChoiceItems leaves no item checked.
			val selectionIndex = this.arguments.getInt("selectionIndex")
			// Set view properties.
			builder.setTitle(title)
			builder.setSingleChoiceItems(list, selectionIndex, this.onClickListener)
			// Ok just dismisses the dialog. The choice is already applied when an item is tapped.
			builder.setPositiveButton("Ok", null)
			return builder.create()
		}
	}
}
