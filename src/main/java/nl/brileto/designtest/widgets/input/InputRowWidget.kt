package nl.brileto.designtest.widgets.input

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

/**
 * Lays out several input widgets side by side in one horizontal row and passes the row's
 * lifecycle, message, value and activity-result calls on to each of them. The children are built
 * once from the "inputs" array. configureView inflates one view per child in array order, and
 * formData merges the children's data into one FormData.
 */
class InputRowWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * A missing or unknown "widget-type" falls back to a plain text input. Each child is given
     * this row's own parent as its parent, not the row.
     */
    val fields = obj.getJSONObjectArray("inputs").map {
        when (it.getStringWithDefault("widget-type", "")) {
            "input_password" ->  InputRowPasswordWidget(it, parent)
            "input_text"     ->  InputRowInputWidget(it, parent)
            "input_option_widget" -> InputRowSelectWidget(it, parent)
            "input_slider" -> InputRowSliderWidget(it, parent)
            "input_switch" -> InputRowSwitchWidget(it, parent)
            "input_textarea" -> InputRowTextareaWidget(it, parent)
            "input_stars" -> InputRowStarsWidget(it, parent)
            else             ->  InputRowInputWidget(it, parent)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_row_widget
    }

    override fun onDestroy() {
        fields.forEach { it.onDestroy() }
    }

    override fun onMessage(message: WidgetMessage) {
        fields.forEach { it.onMessage(message) }
    }

    override fun updateValue(label: String, data: String) {
        fields.forEach { it.updateValue(label, data) }
    }

    /**
     * Children are asked in order, and the first one that handles the result ends the loop, so
     * later children never see it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        for (widget in fields) {
            if (widget.onActivityResult(requestCode, resultCode, data)) return true
        }
        return false
    }

    override fun configureView(view: View) {
        val linLay = view as LinearLayout

        // Clearing first matters when the view is configured again, because each pass adds one
        // fresh child view per field.
        linLay.removeAllViews()
        for (field in fields) {
            val fieldView = linLay.context.inflate(field.viewResourceIdentifier())
            // The layout weight is 100 divided by the field's width, so a field with width 50 gets
            // weight 2 and one with width 25 gets weight 4.
            fieldView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 100f/field.width)
            field.configureView(fieldView)
            linLay.addView(fieldView)
        }
    }

    override fun formData(): FormData {
        val formData = FormData()
        // Each field's data is merged in field order into a single FormData for the whole row.
        fields.forEach { formData.putAll(it.formData()) }
        return formData
    }
}
