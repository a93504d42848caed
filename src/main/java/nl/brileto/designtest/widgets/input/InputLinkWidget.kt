package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The link widget opens a fragment or action when tapped or used as an input.
 */
class InputLinkWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

	/// Original JSON object.
	val obj = obj

	/// Serialization name for input.
	val submit_name = obj.getStringWithDefault("submit_name", "")

	/// Value that is serialized on submit.
	var submit_value = obj.getStringWithDefault("submit_value", "")

	/// The link title.
	val title = obj.getStringWithDefault("title", "???")

	/// The link label that is displayed.
	var value = obj.getStringWithDefault("value", "")
		/**
		 * Only updateValue changes the label, so a new value always comes with a refresh and the
		 * onchange link.
		 */
		private set

	/// The destination that is opened on tap.
	val link = obj.optLink("link")

	/// Destination link that is opened after value has changed.
	val onchange = obj.optLink("onchange")

	override fun viewResourceIdentifier(): Int {
		return R.layout.input_link_widget
	}

	override fun separator_default(): Boolean {
		return true
	}

	override fun configureView(view: View) {
		this.preloadLink(link)
		if (link.isDefined()) {
			view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
			view.setOnClickListener {
				this.openLink(link)
			}
			// Show edit icon.
			val imageName = if (!submit_name.isBlank()) "md-edit" else "md-chevron-right"
			// The edit icon means the row submits a value. The chevron means it only opens the
			// link.
			view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(imageName, 16, AppColor.textColor(this))
			view.findViewById<ImageHolder>(R.id.edit_icon).setVisibility(View.VISIBLE)
		} else {
			view.findViewById<ImageHolder>(R.id.edit_icon).setVisibility(View.GONE)
		}

		view.findViewById<TextView>(R.id.title).setText(title)
		view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

		// An empty value shows "-" so the value line is never blank.
		if (value.length == 0) {
			view.findViewById<TextView>(R.id.value).setText("-")
		} else {
			view.findViewById<TextView>(R.id.value).setText(value)
		}
		view.findViewById<TextView>(R.id.value).setTextColor(AppColor.textColor(this).toInt())
	}
	override fun formData(): FormData {
		val data = super.formData()
		// This row's pair is added on top of whatever the base widget already puts in the form
		// data.
		data.put(submit_name, submit_value)
		return data
	}

	/**
	 * The label and data are stored before the refresh so the redrawn row shows them. The onchange
	 * link opens last, after the new value is in place.
	 */
	override fun updateValue(label: String, data: String) {
		value = label
		submit_value = data
		this.delegate?.getFragment { it.notifyUpdate() }
		this.openLink(onchange)
	}
}
