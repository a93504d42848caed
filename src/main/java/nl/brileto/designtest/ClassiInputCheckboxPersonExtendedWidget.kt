/*
 * Builds a selectable row with an image, a title, a circular checkbox icon and a strip of small
 * icon buttons built from data.icons. A tap anywhere on the row flips current_value, redraws the
 * checkbox and opens data.onchange. configureView also fills the icon strip and sets a ripple on
 * the row. formData submits the flag as "true" or "false" under data.submit_name.
 */
package nl.brileto.designtest

import android.support.v13.view.ViewCompat
import android.view.View
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.classi_input_checkbox_person_extended_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputCheckboxPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiInputCheckboxPersonExtendedWidget(val obj:JSONObject, parent:Node?):Widget(obj, parent){
    val data = DataStructureClassiInputCheckboxPersonExtendedWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_extended_widget

    var current_value = data.value

    override fun configureView(view:View){
        view.image.setImage(data.image)
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style.invoke(this))


        updateCheckmark(view)

        view.onClick {
            current_value = !current_value
            updateCheckmark(view)
            openLink(data.onchange)
        }
        // Each icon becomes a CircleButton with inner size 12 and outer size 16, raised with
        // elevation 5 so it casts a shadow.
        val widgets = data.icons.map { CircleButton(view.context, null).apply {
            inner_size = 12f
            outer_size = 16f
            setIconParticle(it, this@ClassiInputCheckboxPersonExtendedWidget)
            ViewCompat.setElevation(this, 5f)
        } }
        // Each icon is followed by a small spacer view
        val space = widgets.map { View(view.context).apply{ layoutParams = LinearLayout.LayoutParams(10,10) } }
        // Pairs each button with its spacer and flattens the pairs, so icons [a, b] give a,
        // spacer, b, spacer; the last icon is also followed by a spacer.
        val combined = (widgets.zip(space).map{ listOf(it.first, it.second) }).flatten()

        // Clearing first keeps a second configureView call on the same view from adding the icons
        // twice.
        view.icons.removeAllViews()
        combined.forEach{
            view.icons.addView(it)
        }
        // With an empty icon list the container is hidden instead of taking up space.
        view.icons.setIsVisibleBool(!widgets.isEmpty())

        view.setRipple(this@ClassiInputCheckboxPersonExtendedWidget)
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
        form_data.put(getSubmitName(), if (current_value) "true" else "false")
        return form_data
    }
}
