/*
 * Shows a tappable row with a title and a formatted value, and opens an edit dialog when the row
 * is tapped. Pressing OK in the dialog stores the typed text in value and notifies the page
 * fragment. If the text changed and an onchange link is defined, the row shows its progress bar
 * and opens that link. A later UPDATE_VALUE message carrying this widget's submit_name hides the
 * progress bar and colours the value for error or success. formData then sends submit_name mapped
 * to value.
 */
package nl.brileto.designtest

import android.app.Activity
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setValueTextHolder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.jetbrains.anko.padding
import org.json.JSONObject

class InputEditTextWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.input_link_widget
    override fun separator_default(): Boolean = true

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon("md-edit", 16, AppColor.textColor(this))
        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        // activity is force-unwrapped, so a tap while the widget has no activity throws instead of
        // opening the dialog.
        view.setOnClickListener { showEditText(activity!!, view) }
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        // The value is shown through format_type, format_name and keyboard_type, so the displayed
        // text may differ from the raw string in value.
        view.findViewById<TextView>(R.id.value).setValueTextHolder(value, format_type, format_name, keyboard_type, AppColor.textColor(this))
    }

    val submit_name = obj.getStringWithDefault("submit_name", "")
    val format_type = obj.getStringWithDefault("format_type", "")
    val format_name = obj.getStringWithDefault("format_name", "")
    /**
     * Missing keys fall back to empty strings, except title ("???") and keyboard_type ("text").
     */
    val title = obj.getStringWithDefault("title", "???")
    /**
     * This is a var because the dialog's OK handler replaces it; formData reads the current text.
     */
    var value = obj.getStringWithDefault("value", "")
    val keyboard_type = obj.getStringWithDefault("keyboard_type", "text")

    val onchange = obj.optLink("onchange")

    override fun getSubmitName() = submit_name

    /**
     * A new dialog is built on each tap, and its EditText is seeded with the current value. The
     * row view is passed in so the OK handler can reach that row's progress bar.
     */
    fun showEditText(activity: Activity, view:View) {
        val builder = AlertDialog.Builder(activity)
        val vTitle = TextView(activity)
        vTitle.padding = 10
        vTitle.text = title
        builder.setCustomTitle(vTitle)

        val input = EditText(activity)
        input.setKeyboardType(keyboard_type, false, false)
        input.setText(value)

        builder.setView(input)

        // The old value must be captured before it is overwritten, or the change check always
        // fails. For example, "a" edited to "a" notifies the fragment but opens no link.
        builder.setPositiveButton(activity.getString(R.string.app_ok)) { dialog, which ->
            val previous_value = value
            value = input.text.toString()
            delegate?.getFragment(PageFragment::notifyUpdate)
            if (value != previous_value && onchange.isDefined()) {
                // The progress bar stays visible until onMessage receives a matching UPDATE_VALUE
                // and hides it.
                view.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                openLink(onchange)
            }
            activity.hideKeyboard()
        }
        // Cancel leaves value and the row untouched.
        builder.setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, which -> dialog.cancel() }
        val dialog = builder.create()
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Only the two buttons close the dialog, so a stray touch cannot discard an edit.
        dialog.setCanceledOnTouchOutside(false)
        // This runs after setText, which puts the cursor at the end of the existing text.
        input.setSelection(input.text.length)
        dialog.show()
    }


    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.UPDATE_VALUE) {
            val sn = message.parameters["submit_name"] as? String
            // Messages with a missing or different submit_name are ignored, so several edit
            // widgets on one page only react to their own results.
            if (sn != null && sn == submit_name) {
                val error = message.parameters["error"] as? String

                // When no view is bound, valueHolder is null and only the error toast appears.
                val valueHolder = view?.findViewById<TextView>(R.id.value)
                if (error != null) {
                    valueHolder?.setTextColor(error_color.toInt())
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                } else {
                    valueHolder?.setTextColor(success_color.toInt())
                    // Briefly show the success colour, then fall back to the normal text colour
                    Handler().postDelayed({
                        valueHolder?.setTextColor(AppColor.textColor(this).toInt())
                    }, 750)
                }
                // The spinner is hidden for both error and success.
                view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE

            }
        }
    }

    val success_color = obj.optColor("success_color", AppColor("#577A3A"))
    val error_color = obj.optColor("error_color", AppColor("#FF0000"))

    override fun formData(): FormData {
        // This adds one entry to the parent's form data; an empty submit_name is used as the key
        // unchanged.
        val data = super.formData()
        data.put(submit_name, value)
        return data
    }

}
