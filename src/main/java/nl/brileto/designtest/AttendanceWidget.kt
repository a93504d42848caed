/*
 * Shows an image, a title, a subtitle and a switch, all read from the widget's JSON, and submits
 * the switch state as "true" or "false" under submit_name. When the user flips the switch, value
 * takes the new state at once and the onchange link is opened. A later UPDATE_VALUE message then
 * either confirms a state from its result, which sets value, committedValue and the switch
 * together, or reports an error, which rolls value back to committedValue.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import kotlinx.android.synthetic.main.attendance_widget.view.*
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class AttendanceWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name","")
    val title = obj.getStringWithDefault("title","")
    val subtitle = obj.getStringWithDefault("subtitle","")
    var value: Boolean = obj.optBoolean("value",false)
    /**
     * The last confirmed state, starting from the JSON "value"; the error branch of onMessage
     * restores value from it.
     */
    private var committedValue: Boolean = value
    val image = obj.getStringWithDefault("image","")
    val mask = obj.optBoolean("mask",true)
    val onchange = obj.optLink("onchange")
    val link = obj.optLink("link")




    override fun viewResourceIdentifier(): Int = R.layout.attendance_widget


    override fun formData(): FormData {
        val formData = FormData()
        formData.put(submit_name,if (value) "true" else "false")
        return formData
    }


    override fun configureView(view: View) {
        preloadLink(link)
        view.imageView.backgroundColor = AppColor.lightgrey().toInt()
        view.imageView.setImage(image)
        view.title.text = title
        view.subtitle.text = subtitle

        // Clears any earlier change listener before isChecked is set, so restoring the stored
        // state on this view cannot open onchange.
        view.switch_button.setOnCheckedChangeListener { _, _ -> }

        view.switch_button.isChecked = value

        if (mask) {
            view.maskView.setMask(R.drawable.egg)
            view.imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
        } else view.maskView.setMask(ColorDrawable(Color.BLACK))


        view.maskView.setOnClickListener {
            openLink(Link.openImage(image))
        }

        view.switch_button.setOnCheckedChangeListener { _, b ->
            if (b != value) {
                value = b
                openLink(onchange)
            }
        }

        if (link.isDefined()) {
            view.textholder.setRipple(this)
            view.textholder.setOnClickListener {
                openLink(link)
            }
        }


    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.UPDATE_VALUE) {
            // For example, result {"present": true} with submit_name "present" sets value,
            // committedValue and the switch to true.
            val result = message.parameters["result"] as? JSONObject
            val error = message.parameters["error"] as? String
            if (result != null) {
                if (result.has(submit_name)) {
                    // Without a view, nothing is updated here, including value and committedValue.
                    view?.apply {
                        val new_val = result.getBoolean(submit_name)
                        value = new_val
                        committedValue = new_val
                        switch_button.isChecked = new_val
                    }
                }
            } else if (error != null) {
                value = committedValue
                view?.apply {
                    // value is already restored, so the listener sees no change and sends nothing.
                    switch_button.isChecked = value
                }
            }
        }
    }
}
