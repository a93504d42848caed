package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setPadding

//We make a dialog that lists things.
class Dialogmaker(widget: Widget, items: List<DialogItems>, title: String = "", current: String = "", activity: Activity) {

    /** The dialog to show to the user. */
    val dialog = AlertDialog.Builder(activity)

    data class DialogItems(val title: String, val link: Link, val callback: (param: String) -> Unit = {})

    init  {
        /*
        * Make dialog
        */

        //Make title of dialog
        if (title.isNotBlank()) {
            val vTitle = TextView(activity)
            vTitle.setPadding(10)
            vTitle.text = title
            dialog.setCustomTitle(vTitle)
        }

        // Titles are matched as plain strings. With duplicate titles, indexOf picks the first.
        val itemss = items.map{ it.title }.toTypedArray()
        // -1 when current is empty or matches no title.
        val item = itemss.indexOf(current) //Get current option

        /*
        * Set options
        */

        //Use a scrollview with buttons if the current option is not among the items
        if (item == -1) {
            val linearLayout = LinearLayout(activity)

            linearLayout.orientation = LinearLayout.VERTICAL

            //Add items
            for (b in items) {
                val button = Button(activity)
                button.text = b.title
                button.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                // Each button opens the link, then passes the item title to the callback.
                button.onClick {
                    widget.openLink(b.link)
                    b.callback(b.title)
                    // the_dialog is only set by show(), so this does not close a dialog shown in
                    // any other way.
                    the_dialog?.cancel()
                }
                linearLayout.addView(button)
            }

            //Add all views to a scrollview and create dialog
            val scroll = ScrollView(activity)
            scroll.addView(linearLayout)
            dialog.setView(scroll)
        } else {
            //Set options
            dialog.setSingleChoiceItems(itemss, item, { dialogInterface, i ->
                val c = items[i]
                widget.openLink(c.link)
                c.callback(c.title)
                dialogInterface.cancel()
            })
        }
        // Only closes the dialog. No link is opened and no callback runs.
        dialog.setNegativeButton(R.string.app_cancel, { _, _ ->})
    }

    /* The shown dialog, kept so it can be cancelled. */
    var the_dialog: AlertDialog? = null
    fun show() {
        the_dialog = dialog.show()
    }

}
