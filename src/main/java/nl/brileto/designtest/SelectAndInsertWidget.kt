package nl.brileto.designtest

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Widget to select from a list of options or insert a new record.
 *
 * It shows a title and a value. Clicking opens up a popup with a list of options to choose from.
 * This popup also contains a button that opens the link for inserting a new record.
 *
 * @param obj The JSONObject that represents a widget.
 * @param parent The parent of this widget.
 */
internal class SelectAndInsertWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val value = obj.getStringWithDefault("value", "")

    /**
     * Each entry of "options" becomes one popup button, in array order.
     */
    val options = obj.getJSONObjectArray("options").map { Options(it) }

    val insert_new_text = obj.getStringWithDefault("insert_new_text", "Insert new record")
    val insert_new = obj.optLink("insert_new")


    override fun viewResourceIdentifier() = R.layout.select_and_insert_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.value).text = value
    }

    /**
     * Open popup and show options.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)

        val context = view.context

        showPopup(context, view)
    }


    /**
     * Builds a new dialog on every call, with the option buttons first and the insert button last.
     */
    fun showPopup(context: Context, view:View) {

        val dialog = Dialog(context)
        dialog.setTitle("Title...")

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // Add all options
        options.forEach { option ->

            var btn = Button(context)
            btn.text = option.title
            btn.setOnClickListener {
                // Choosing an option only changes the displayed text. The value property and the
                // JSON stay as they were.
                view.findViewById<TextView>(R.id.value).text = option.title
                dialog.dismiss()
            }
            linearLayout.addView(btn)
        }

        var newButton = Button(context)
        newButton.text = insert_new_text
        // Opens the insert link without dismissing the dialog.
        newButton.setOnClickListener {
            openLink(insert_new)
        }
        linearLayout.addView(newButton)


        dialog.setContentView(linearLayout)
        dialog.show()
    }


    /**
     * Wraps one option object. A missing title or value becomes an empty string.
     */
    data class Options(val obj: JSONObject) {
        val title = obj.getStringWithDefault("title", "")
        val value = obj.getStringWithDefault("value", "")
    }
}
