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
 * Hidden input field
 */
class InputHiddenWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
    /// The identifier of the input used to identify
    /// the value during form-submission
    val submit_name = obj.getStringWithDefault("submit_name", "")

    override fun getSubmitName() = submit_name

    /// The value of a hidden node can be changed if an input field
    /// triggers a scope-change
    var value = obj.getStringWithDefault("value", "")

    internal override fun viewResourceIdentifier(): Int
    {
        return R.layout.input_hidden_widget
    }


    /**
     * There is nothing to set up here; the shown text is set in updateValue.
     */
    override fun configureView(view: View)
    {
    }


    /**
     * Starts from the parent's form data and adds this value under submit_name; with an empty name
     * the value is left out.
     */
    override fun formData(): FormData
    {
        val data = super.formData()

        // the value is only submitted when there is a submit name
        if (submit_name.length > 0)
        {
            data.put(submit_name, value)
        }
        return data
    }

    /**
     * data becomes the submitted value while label is only displayed; without a view only the
     * value changes.
     */
    override fun updateValue(label: String, data: String)
    {
        this.value = data
        val view = view ?: return


        view.findViewById<TextView>(R.id.value)?.text = label

    }

}
