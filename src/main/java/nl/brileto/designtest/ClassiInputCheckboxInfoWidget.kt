/*
 * Shows a title and subtitle with a circular checkbox icon and keeps a boolean that each tap on
 * the whole view flips. The icon is redrawn from that boolean, and formData submits it under
 * data.submit_name as "true" or "false".
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_input_checkbox_info_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputCheckboxInfoWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiInputCheckboxInfoWidget(val obj:JSONObject, parent:Node?):Widget(obj, parent){
    val data = DataStructureClassiInputCheckboxInfoWidget(obj)

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_info_widget

    /**
     * Starts from data.value and changes only in the click handler; updateCheckmark and formData
     * both read it, so the icon and the submitted value stay in step.
     */
    var current_value = data.value

    override fun configureView(view:View){
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style.invoke(this))
        view.subtitle.text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style.invoke(this))
        updateCheckmark(view)

        // The flag flips before updateCheckmark runs so the icon shows the new state. Then
        // data.onchange is opened and the widgets named by data.onfocusClearGroup are cleared.
        view.onClick {
            current_value = !current_value
            updateCheckmark(view)
            openLink(data.onchange)
            clearWidgetsWithName(data.onfocusClearGroup)
        }
    }

    private fun updateCheckmark(view:View){
        if(current_value){
            view.checkbox.setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(this))
        }else{
            view.checkbox.setIcon("cl_checkbox_circle", 24, AppColor.contrastColor(this))
        }
    }


    override fun getSubmitName():String = data.submit_name


    override fun formData(): FormData {
        val form_data = super.formData()
        // Submitted as text: a true flag gives "true", otherwise "false".
        form_data.put(getSubmitName(), if (current_value) "true" else "false")
        return form_data
    }
}
