/*
 * Shows a phone number field inside a form widget and lets the user edit it in a dialog. drawValue
 * renders the stored value, or the placeholder, into the value_holder layout, and a tap opens
 * showEditText. That dialog builds a country spinner from libphonenumber's supported regions and
 * preloads the current value split into country code and national number. On OK, check validates
 * the input; a valid number is stored in E164 form in current_value, which formData then submits
 * under data.submit_name, while invalid input keeps the dialog open and shows a toast.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Locale

import kotlinx.android.synthetic.main.input_edit_phone_widget_popup.view.*

import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.InputEditPhoneWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getCountryCode
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class PhonenumberParticle(parent: ClassiInputWidget, data: DataStructureClassiInputPhonenumberParticle) : BaseParticle<DataStructureClassiInputPhonenumberParticle>(parent, data) {

    /**
     * Writes current_value rather than data.value, so the number confirmed in the dialog is what
     * gets submitted.
     */
    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, this.current_value)

        return formData
    }

    /**
     * Starts as data.value and is replaced with the E164 string after a valid dialog entry;
     * drawValue and the dialog preload both read it.
     */
    var current_value = data.value

    override fun drawValue(view: View) {
        val text_view = TextView(view.context)
        text_view.gravity = Gravity.END
        text_view.maxLines = 2
        text_view.padding = view.context.convertDpToPixel(8f)
        // setTextAppearance(int) needs API 23, so older devices keep the default text style.
        if(android.os.Build.VERSION.SDK_INT>=23){
            text_view.setTextAppearance(R.style.ClassiFont_Regular)
        }
        text_view.ellipsize = TextUtils.TruncateAt.END

        // isBlank also matches whitespace-only values, so those show the placeholder in a
        // lightened color.
        if(current_value.isBlank()) {
            text_view.text = data.placeholder
            text_view.textColor = AppColor.placeholderColor(parent).lighten(50).toInt()
        } else {
            text_view.text = current_value
            text_view.textColor = AppColor.placeholderColor(parent).toInt()
        }

        text_view.updateLinearLayoutParams(
                matchParent,
                wrapContent,
                bottomMargin = view.context.convertDpToPixel(16f),
                leftMargin = view.context.convertDpToPixel(16f)
        )

        // Clearing first keeps repeated redraws from stacking several text views in the holder.
        view.findViewById<RelativeLayout>(R.id.value_holder).removeAllViews()
        view.findViewById<RelativeLayout>(R.id.value_holder).addView(text_view)
    }

    override fun onClick(view: View) {
        // The activity is asserted non-null, so a parent without one throws here.
        showEditText(parent.activity!!)
    }

    fun showEditText(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        val view = activity.inflate(R.layout.input_edit_phone_widget_popup)

        view.phone_picker_title.text = data.message
        view.phone_picker_title.setIsVisibleBool(data.message.isNotEmpty())
        view.phone_picker_text.text = data.text
        view.phone_picker_text.setIsVisibleBool(data.text.isNotEmpty())

        view.phone_number_label.hint = data.placeholder

        // Used as the region when parsing input without a leading plus, and to pick the initial
        // spinner entry when the stored number does not parse.
        val default_country_code = activity.getCountryCode()
        val phoneUtil = PhoneNumberUtil.getInstance()
        val codes = phoneUtil.supportedRegions
        val current_county = Locale.getDefault().language
        // One entry per region, named in the device language; several regions can share one
        // calling code, for example +1.
        val codeTupels = codes.map {
            val locale = Locale(current_county, it)
            val code = phoneUtil.getCountryCodeForRegion(it)
            InputEditPhoneWidget.CountyCodes(it, locale.displayCountry, code)
        }.sortedBy { it.local_name }

        // Labels come from the same sorted list, so a spinner position indexes codeTupels
        // directly.
        val myArraySpinner = codeTupels.map { it.local_name + " (+" + it.country_code + ")" }
        val spinnerArrayAdapter = ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, myArraySpinner)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.country_spinner.adapter = spinnerArrayAdapter
        view.country_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                view.country_code.setText("")
            }

            // Choosing a country overwrites the code field and moves the cursor to the end of the
            // number.
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                view.country_code.setText("+" + codeTupels[position].country_code)
                view.phone_number.requestFocus()
                view.phone_number.setSelection(view.phone_number.text.length)
            }
        }

        // Tapping the code field opens the country spinner.
        view.country_code.onClick {
            view.country_spinner.performClick()
        }

        // Parse failures are logged and yield null, which sends setup to the device-region branch.
        val phone_number: Phonenumber.PhoneNumber? = try {
            phoneUtil.parse(current_value, default_country_code)
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
            null
        }

        if (phone_number != null) {
            view.country_code.setText("+" + phone_number.countryCode)
            view.phone_number.setText(phoneUtil.format(phone_number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
            // indexOfLast picks the last region in name order that has this calling code, so a
            // stored +1 number may select a different country than the one it was entered with.
            val findIndex = codeTupels.indexOfLast { it.country_code == phone_number.countryCode }
            view.country_spinner.setSelection(findIndex)
        } else {
            val find_Index = codeTupels.indexOfLast { it.locale_code == default_country_code }
            view.country_spinner.setSelection(find_Index)

            view.phone_number.requestFocus()
            view.phone_number.setSelection(view.phone_number.text.length)
        }

        builder.setView(view)
        // The real handler is attached after show(), so the dialog stays open on invalid input
        builder.setPositiveButton(activity.getString(R.string.app_ok)) { dialog, which ->

        }
        builder.setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, which -> dialog.cancel() }

        val dialog = builder.create()
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Keeps an outside tap from discarding the entry.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // Attached after show() so it replaces the builder's empty handler; the dialog then closes
        // only through cancel below, after a valid number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).onClick {
            val new_phone_number = check(view, phoneUtil, default_country_code, activity)
            if (new_phone_number != null) {
                val previous_value = this.current_value
                // E164 has no spaces or separators, for example +31612345678, so differently typed
                // forms of one number store the same string.
                this.current_value = phoneUtil.format(new_phone_number, PhoneNumberUtil.PhoneNumberFormat.E164)
                // The onchange link fires only when the normalized value changed, so re-confirming
                // the same number does nothing.
                if(this.current_value != previous_value && data.onchange.isDefined()) {
                    parent.openLink(data.onchange)
                }
                AlmaLog.d("Real value ${current_value} ")

                // The redraw makes drawValue show the new value or the placeholder.
                parent.request_redraw()
                parent.clearWidgetsWithName(data.onfocusClearGroup)
                activity.hideKeyboard()
                dialog.cancel()
            } else {
                Toast.makeText(activity, R.string.app_phonenumber_error_invalid_number, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Joins the code field and the national number with a space, so "+31" and "06 12345678" parse
     * as "+31 06 12345678"; with the leading plus, the code decides the country, and
     * default_country_code matters only when the code field is empty. Returns null for parse
     * errors and for numbers that parse but are not valid.
     */
    fun check(view: View, phoneUtil: PhoneNumberUtil, default_country_code: String, activity: Activity): Phonenumber.PhoneNumber? {
        var phone_number: Phonenumber.PhoneNumber? = null
        try {
            phone_number = phoneUtil.parse(view.country_code.text.toString() + " " + view.phone_number.text.toString(), default_country_code)
            // parse accepts well-formed digits that no region assigns; isValidNumber rejects those
            // so they are not stored.
            val valid = phoneUtil.isValidNumber(phone_number)
            if (!valid) {
                phone_number = null
                AlmaLog.d("Invalid phone number")
            }
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
            phone_number = null
        }

        return phone_number
    }
}
