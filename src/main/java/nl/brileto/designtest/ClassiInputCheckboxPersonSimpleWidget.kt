/*
 * Shows an image, title and subtitle next to a checkbox widget whose checked state mirrors
 * current_value. Tapping the row toggles the checkbox, and the change listener stores the new
 * state and opens data.onchange. formData submits the flag as "true" or "false".
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_input_checkbox_person_simple_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputCheckboxPersonSimpleWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiInputCheckboxPersonSimpleWidget(val obj:JSONObject, parent:Node?):Widget(obj, parent){
    val data = DataStructureClassiInputCheckboxPersonSimpleWidget(obj)

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_simple_widget

    var current_value = data.value

    override fun configureView(view:View){

        view.image.setImage(data.image)
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style.invoke(this))
        view.subtitle.text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style.invoke(this))
        // Detach any previous listener so restoring the state does not fire onchange
        view.checkbox.setOnCheckedChangeListener {_, _ -> }

        // Set while the empty listener is attached, so restoring the stored value neither rewrites
        // current_value nor opens data.onchange.
        view.checkbox.isChecked = current_value

        // A row tap goes through toggle(), so it reaches the listener below just as a direct tap
        // on the checkbox does.
        view.onClick {
              view.checkbox.toggle()
        }

        // Attached only after isChecked is restored; from then on every change, from the row or
        // the box, updates current_value and opens data.onchange.
        view.checkbox.setOnCheckedChangeListener{view, isChecked ->
            current_value = isChecked
            openLink(data.onchange)
        }

        view.setRipple(this@ClassiInputCheckboxPersonSimpleWidget)
    }


    override fun getSubmitName():String = data.submit_name

    override fun formData(): FormData {
        val form_data = super.formData()
        form_data.put(getSubmitName(), if (current_value) "true" else "false")
        return form_data
    }
}
