/*
 * Shows a title, the current value as text and an optional icon, and submits value under
 * submit_name, which defaults to "availability". Tapping the row builds one dialog from each entry
 * of the JSON "action_menu" array, using the title and link of each of that entry's items.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.availability_widget.view.*
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.Dialogmaker.DialogItems
import org.json.JSONObject

class AvailabilityWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "availability")
    val title = obj.getStringWithDefault("title", "")
    var value = obj.getStringWithDefault("value","")
    val right_icon = obj.optIcon("right_icon", "")
    /**
     * Falls back to this widget's background color when no color is given.
     */
    val right_icon_color : AppColor = obj.optColor("right_icon_color", AppColor.backgroundColor(this))





    override fun viewResourceIdentifier(): Int = R.layout.availability_widget


    override fun formData(): FormData {
        val formData = FormData()
        formData.put(submit_name,value)
        return formData
    }


    override fun configureView(view: View) {
        view.title.text = title
        view.title.setTextColor(AppColor.textColor(this).toInt())

        view.time_holder.text = value
        view.time_holder.setTextColor(AppColor.textColor(this).toInt())

        view.icon_badge.setIcon(right_icon,20,right_icon_color.toInt())

        view.setOnClickListener {
            openOptions()
        }

        // INVISIBLE rather than GONE, so the icon's space stays in the layout.
        if (right_icon.isEmpty()) view.icon_badge.visibility = View.INVISIBLE


    }

    internal fun openOptions() {
        val action_menu = obj.getJSONObjectArray("action_menu")
        // Each menu entry gets its own dialog, so two entries show two dialogs, and an empty array
        // shows none.
        for (menu in action_menu) {
            val items = ArrayList<DialogItems>()
            val menu_items = menu.getJSONObjectArray("items")
            for (item in menu_items) {
                // An item without a title is shown as "???".
                val title = item.optString("title", "???")
                val link = item.optLink("link")

                items.add(DialogItems(title,link))
            }
            // Copied to a local so the null check holds; without an activity the error is logged
            // and no dialog is shown for this entry.
            val act = activity
            if (act != null) {
                val dialog = Dialogmaker(this,items,activity = act)
                dialog.show()
            } else {
                AlmaLog.e(Exception("No activity found in AvailabilityWidget"))
            }
        }
    }


}
