/*
 * Shows a four-part address as a short summary and edits it in a full-screen popup dialog. The
 * current_* fields hold the address: drawValue renders them, onClick fills the popup's text fields
 * from them, and dismissing the popup copies the edited text back into them before asking the
 * parent widget to redraw and fire its change link. formData submits the same four fields, so it
 * sends either the initial data values or the text from the last closed popup.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

class AddressParticle(parent: ClassiInputWidget, data: DataStructureClassiInputAddressParticle) : BaseParticle<DataStructureClassiInputAddressParticle>(parent, data) {

    /**
     * Holds the most recently opened dialog so the check button's click handler can dismiss it;
     * each onClick replaces it with a new one.
     */
    var dialog: Dialog? = null
    /**
     * These four fields start from the data holder and are overwritten only in the popup's dismiss
     * listener.
     */
    var current_city = data.valueCity
    var current_street = data.valueStreet
    var current_house_number = data.valueHomeNumber
    var current_postal_code = data.valuePostalCode

    override fun drawValue(view: View) {

        var text = TextView(view.context)
        text.gravity = Gravity.END
        text.maxLines = 1
        text.padding = view.context.convertDpToPixel(8F)
        // The one-argument setTextAppearance needs API 23, so devices below API 23 keep the default
        // text style.
        if (Build.VERSION.SDK_INT >= 23) {
            text.setTextAppearance(R.style.ClassiFont_Regular)
        }
        text.ellipsize = TextUtils.TruncateAt.END
        // For street "Main", number "5", postal code "1234" and city "Town" this sets "Main 5
        // \n1234 Town".
        text!!.text = current_street + " " + current_house_number + " \n" + current_postal_code + " " + current_city
        text.textColor = AppColor.placeholderColor(parent).toInt()
        text.updateLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = view.context.convertDpToPixel(16F), leftMargin = view.context.convertDpToPixel(16F))

        // Clearing the holder first keeps repeated drawValue calls from stacking several summary
        // views.
        view.findViewById<RelativeLayout>(R.id.value_holder).removeAllViews()
        view.findViewById<RelativeLayout>(R.id.value_holder).addView(text)

    }

    override fun onClick(view: View) {

        var popup = view.context.inflate(R.layout.classi_input_widget_address_popup)
        // The check button only dismisses the dialog; saving happens in the dismiss listener, so
        // any way of closing the popup keeps the edits.
        popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(CircleButton.SettingsIcon(32F, 40F, "cl_check", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent)))
        popup.findViewById<CircleButton>(R.id.popup_back_button).onClick {
            dialog?.dismiss()
        }
        popup.findViewById<EditText>(R.id.popup_city).setText(current_city)
        popup.findViewById<EditText>(R.id.popup_street).setText(current_street)
        popup.findViewById<EditText>(R.id.popup_postal_code).setText(current_postal_code)
        popup.findViewById<EditText>(R.id.popup_house_number).setText(current_house_number)
        // A new dialog and popup view are built on every click, so edits never leak between
        // openings except through the current_* fields.
        dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        dialog?.setContentView(popup)

        // Closing the popup stores the entered address and notifies the form
        dialog?.setOnDismissListener {
            // Reads from the popup captured by this closure, which belongs to this dialog only.
            current_city = popup.findViewById<EditText>(R.id.popup_city).text.toString()
            current_street = popup.findViewById<EditText>(R.id.popup_street).text.toString()
            current_postal_code = popup.findViewById<EditText>(R.id.popup_postal_code).text.toString()
            current_house_number = popup.findViewById<EditText>(R.id.popup_house_number).text.toString()

            // The fields are updated before the redraw and the change link so both see the new
            // address.
            parent.request_redraw()
            parent.openLink(data.onchange)
            parent.clearWidgetsWithName(data.onfocusClearGroup)

        }

        dialog?.setOnShowListener {

        }

        dialog?.show()
    }

    /**
     * Adds four entries keyed by submit_name plus a suffix, for example submit_name "addr" gives
     * "addr_street", "addr_home_number", "addr_postal_code" and "addr_city", and returns the same
     * FormData it received.
     */
    override fun formData(formData: FormData): FormData {

        formData.put(data.submit_name + "_street", current_street)
        formData.put(data.submit_name + "_home_number", current_house_number)
        formData.put(data.submit_name + "_postal_code", current_postal_code)
        formData.put(data.submit_name + "_city", current_city)

        return formData

    }


}
