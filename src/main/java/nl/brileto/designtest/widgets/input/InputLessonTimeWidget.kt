/*
 * Shows a lesson time row: configureView puts the JSON title and value into the inflated layout,
 * and formData submits that value under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import org.json.JSONObject

/**
 * Lesson time input field
 */
class InputLessonTimeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
    /**
     * A val, so the submitted value stays what the JSON held at construction.
     */
    val value = obj.getStringWithDefault("value", "")

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.value).text = value
    }

    /**
     * Builds a new FormData instead of extending super.formData(), adding value under submit_name.
     */
    override fun formData() = FormData().apply { put(submit_name, value) }

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.input_lesson_time_widget
    }

}
