/*
 * Backs a boolean input with a Switch. drawValue builds the switch from current_value, makes a tap
 * anywhere on the row toggle it, and on each change stores the new state, clears the named widget
 * group and opens the onchange link. formData submits the state as the string "true" or "false".
 * onClick is left empty because the row's own click handler does the toggling.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import org.jetbrains.anko.onClick

class CheckboxParticle(parent: ClassiInputWidget, data: DataStructureClassiInputCheckboxParticle) : BaseParticle<DataStructureClassiInputCheckboxParticle>(parent, data) {

    /**
     * Starts from data.value, is changed only by the switch listener, and is read by formData and
     * by the next drawValue.
     */
    var current_value = data.value

    override fun drawValue(view: View) {

        var checkbutton = Switch(view.context)
        // No-op listener while the initial state is applied
        checkbutton.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean -> }
        // Set while the no-op listener is active, so restoring the saved state does not clear
        // widgets or open the change link.
        checkbutton.isChecked = current_value

        // Tapping the row toggles the switch, which then runs the real checked-change listener
        // below.
        view.onClick {
            checkbutton.toggle()
        }

        checkbutton!!.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->

            current_value = b
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)

        }

        checkbutton.updateLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = view.context.convertDpToPixel(16F), leftMargin = view.context.convertDpToPixel(16F))

        view.findViewById<RelativeLayout>(R.id.value_holder).addView(checkbutton)

    }

    override fun onClick(view: View) {


    }

    override fun formData(formData: FormData): FormData {

        // A switch left on submits submit_name mapped to "true", otherwise to "false".
        formData.put(data.submit_name, if (current_value) "true" else "false")
        return formData

    }


}
