/*
 * Shows a text form value as a row and edits it in a popup dialog. drawValue renders
 * current_value, or the placeholder when it is blank, into the value_holder layout. A tap runs
 * onClick, which builds an AlertDialog around an EditText prefilled with current_value. Apply
 * copies the text back, then asks the parent widget to redraw, clear a group and open the onchange
 * link. formData submits whatever current_value holds at that moment, and the dialog field lets
 * the popup's own back button close it.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.AlertDialog
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputTextParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setValueTextHolder
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

class TextParticle(parent: ClassiInputWidget, data: DataStructureClassiInputTextParticle): BaseParticle<DataStructureClassiInputTextParticle>(parent, data) {


    /**
     * Null until the first tap, then holds the latest dialog so the back button's click handler
     * can dismiss it.
     */
    var dialog: Dialog? = null
    /**
     * Starts from data.value but is only changed by Apply; data.value itself is never updated
     * here.
     */
    var current_value = data.value



    override fun drawValue(view: View) {
        // Updated textView
        val textView = TextView(view.context)
        textView.setValueTextHolder(current_value, data.formatType, data.formatName, data.keyboardType, AppColor.textColor(parent))
        textView.gravity = Gravity.END
        textView.maxLines = 2


        // Sets the same 8 dp padding on all four sides.
        textView.padding = view.context.convertDpToPixel(8f)

        // setTextAppearance(int) exists only from API 23, and this applies the style from M on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ClassiFont_Regular)
        }
        textView.ellipsize = TextUtils.TruncateAt.END

        // isBlank also treats whitespace-only text as empty, so "  " shows the placeholder in a
        // colour lightened by 50.
        if (current_value.isBlank()) {
            textView.text = data.placeholder
            textView.textColor = AppColor.placeholderColor(parent).lighten(50).toInt()
        } else {
            textView.text = current_value
            textView.textColor = AppColor.placeholderColor(parent).toInt()
        }
        textView.updateLinearLayoutParams(width = LinearLayout.LayoutParams.MATCH_PARENT,
                height = LinearLayout.LayoutParams.WRAP_CONTENT,
                leftMargin = view.context.convertDpToPixel(16f),
                rightMargin = view.context.convertDpToPixel(16f))
        // Clearing first keeps repeated redraws from stacking a new TextView beside the old one.
        view.findViewById<RelativeLayout>(R.id.value_holder).removeAllViews()
        view.findViewById<RelativeLayout>(R.id.value_holder).addView(textView)
    }





    /**
     * Mutates the passed FormData in place and returns the same instance so calls can be chained
     * across particles.
     */
    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }






    // Tap action
    // Make popup with current value
    override fun onClick(view: View) {


        val popupView = view.context.inflate(R.layout.classi_input_widget_text_popup)
        val backButton = CircleButton.SettingsIcon(inner_size = 32f, outer_size = 40f, icon = "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent))
        popupView.findViewById<CircleButton>(R.id.popup_back_button).setSettings(backButton)

        popupView.findViewById<CircleButton>(R.id.popup_back_button).onClick { dialog?.dismiss() }
        popupView.findViewById<TextView>(R.id.popup_title).text = data.title
        popupView.findViewById<TextView>(R.id.popup_subtitle).text = data.subtitle
        // Hides the subtitle when it is empty or whitespace only.
        popupView.findViewById<TextView>(R.id.popup_subtitle).setIsVisibleBool(!data.subtitle.isBlank())


        popupView.findViewById<EditText>(R.id.popup_value).hint = data.placeholder
        popupView.findViewById<EditText>(R.id.popup_value).setText(current_value)
        popupView.findViewById<EditText>(R.id.popup_value).setKeyboardType(data.keyboardType, false, false)

        // New dialog with the text input inside
        val alertDialog = AlertDialog.Builder(view.context)
        alertDialog.setView(popupView)
        // Runs in order: store the text, redraw so drawValue shows it, clear the onfocusClearGroup
        // widgets, then follow onchange.
        alertDialog.setPositiveButton(R.string.app_apply) { _, _ ->
            current_value = popupView.findViewById<EditText>(R.id.popup_value).text.toString()
            // Update main view
            parent.request_redraw()
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
        }
        // Cancel only closes the dialog, so current_value keeps its previous text.
        alertDialog.setNegativeButton(R.string.app_cancel) { _, _ -> }



        val dialog = alertDialog.create()

        // Make the popup show the keyboard for quick input
        dialog.setOnShowListener {
            // Runs after the window is shown, when the EditText can actually take focus and bring
            // up the keyboard.
            popupView.findViewById<EditText>(R.id.popup_value).requestFocus()
            // Focus edittext and show keyboard
            view.context.getKeyboardFocus(popupView.findViewById<EditText>(R.id.popup_value))
        }

        dialog.show()
        this.dialog = dialog


    }



}
