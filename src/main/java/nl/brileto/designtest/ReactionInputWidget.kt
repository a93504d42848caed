/*
 * Shows a tappable comment prompt that opens a text dialog and posts the entered text through the
 * widget's link. configureView styles the round button and placeholder and preloads the link.
 * Confirming the dialog stores the text in message before calling openLink, and formData supplies
 * the tag and that message as form fields. onMessage handles the UPDATE_VALUE reply for this
 * widget's post button by colouring a value label and hiding the progress bar.
 */
package nl.brileto.designtest

import android.app.Activity
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ReactionInputWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val placeholder: String = obj.getStringWithDefault("placeholder", "Leave a comment")
    val tag: String         = obj.getStringWithDefault("tag", "unknown")
    val link: Link          = obj.optLink("link");
    val postButton: String  = obj.getStringWithDefault("post_button", "Send")

    /**
     * Holds the last text confirmed in the dialog. It stays empty until OK is pressed and is the
     * value formData sends.
     */
    var message: String     = ""
    var icon: String        = "md-chat"

    internal override fun viewResourceIdentifier(): Int = R.layout.reaction_input_widget

    override fun configureView(view: View) {
        // Preloads the link when the view is configured, before the user taps to post.
        preloadLink(link)
        view.findViewById<FrameLayout>(R.id.reaction_button).setColoredCircleButton(AppColor.contrastColor(this), AppColor.platinum())
        view.findViewById<ImageHolder>(R.id.reaction_button_icon).setIcon(this.icon, 50, AppColor.white())
        view.findViewById<TextView>(R.id.placeholder_text).text = placeholder
        view.setOnClickListener({
            showEditText(activity!!)
        })
    }

   /**
    * Each call builds a new dialog with an empty text field, so earlier input is never prefilled.
    */
   fun showEditText(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(placeholder)

        // Set up the input
        val input = EditText(activity)
        // Specify the type of input expected
        input.setText("")
        input.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(input)
        // Set up the buttons
        builder.setPositiveButton("OK") { _, _ ->
            message = input.text.toString()
            // message is assigned before this call so that formData already returns the new text.
            openLink(link)
        }
        // Cancel leaves message unchanged.
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        val dialog = builder.create()

        // Shows the keyboard when the dialog opens. Because touches outside do not dismiss the
        // dialog, only OK or Cancel close it.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setCanceledOnTouchOutside(false)
        // Puts the cursor at the end of the text, which is position 0 here because the field
        // starts empty.
        input.setSelection(input.text.length)
        dialog.show()
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        if (message.type == WidgetMessage.Type.UPDATE_VALUE) {
            // Only replies whose submit_name equals postButton are handled, so replies meant for
            // other submit buttons are ignored.
            if (message.parameters["submit_name"] as? String == postButton) {
                val error = message.parameters["error"] as? String
                // Copies the view property into a local so that every null check refers to the
                // same value.
                val view = view
                val valueView = view?.findViewById<TextView>(R.id.value)
                if (error != null) {
                    valueView?.setTextColor(AppColor.red().toInt())
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                }
                else {
                    valueView?.setTextColor(AppColor.grey().toInt())
                    // On success the label turns grey and, 750 ms later, goes back to the normal
                    // text colour.
                    val h = Handler()
                    h.postDelayed(Runnable {
                        valueView?.setTextColor(AppColor.textColor(this).toInt())
                    }, 750)
                }
                // The progress bar is hidden whether the post failed or succeeded.
                view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            }
        }


    }


    /**
     * Returns the configured tag, which is unknown when absent, and the current message, which is
     * empty if no dialog has been confirmed.
     */
    override fun formData(): FormData {
        val data = FormData()
        data.put("tag", tag)
        data.put("message", message)
        return data

    }
}
