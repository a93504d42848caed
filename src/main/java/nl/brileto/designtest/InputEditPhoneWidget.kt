/*
 * A form widget built from JSON shows a labelled phone number row and, when tapped, opens a dialog
 * to edit the number with libphonenumber. configureView makes the row open showEditText. That
 * method fills a country spinner from the library's supported regions, pre-fills the fields by
 * parsing the current value, and on OK validates the input through check before storing it as an
 * E.164 string in value. formData submits that value under submit_name. A changed value with a
 * defined onchange link shows the row's progress bar and opens the link, and an UPDATE_VALUE
 * message naming this submit_name hides the bar again.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Locale

import kotlinx.android.synthetic.main.input_edit_phone_widget.view.*
import kotlinx.android.synthetic.main.input_edit_phone_widget_popup.view.*

import nl.brileto.designtest.extensions.getCountryCode
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.onClick
import org.json.JSONObject

class InputEditPhoneWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val message = obj.getStringWithDefault("message", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    /**
     * Starts as whatever the JSON holds, in any format, and is replaced only by the dialog's OK
     * handler, always in E.164 form.
     */
    var value = obj.getStringWithDefault("value", "")
    val onchange: Link = obj.optLink("onchange")

    override fun viewResourceIdentifier(): Int {return R.layout.input_edit_phone_widget}
    override fun separator_default(): Boolean { return true }


    override fun configureView(view: View) {

        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))

        // The row view is handed on so the OK handler can later update its text and progress bar.
        view.setOnClickListener { showEditText(activity!!, view) }

        view.title.text = title
        view.title.setTextColor(AppColor.textColor(this).toInt())
        view.value.text = value
    }

    override fun onAttach(view: View) {
        AlmaLog.d("on attach " + value)
        // Re-applies value so a view attached again shows the latest edited number rather than the
        // text set at configure time.
        view.value.text = value

    }

    fun showEditText(activity: Activity, root_view: View) {

        val builder = AlertDialog.Builder(activity)
        val view = activity.inflate(R.layout.input_edit_phone_widget_popup)
        view.phone_picker_title.text = title
        view.phone_picker_text.text = message

        val default_country_code = activity.getCountryCode()
        val phoneUtil = PhoneNumberUtil.getInstance()

        // Setup Local Countries
        val codes = phoneUtil.getSupportedRegions()
        val current_county = Locale.getDefault().language
        // The list is sorted by display name, so spinner position i corresponds to codeTupels[i].
        val codeTupels = codes.map { item -> CountyCodes(item, Locale(current_county, item).displayCountry, phoneUtil.getCountryCodeForRegion(item)) }
                .sortedBy { it.local_name }

        // fill spinner with mapped countries
        val myArraySpinner = codeTupels.map{ it.local_name + " (+${it.country_code})"}
        // onItemSelected depends on the spinner rows staying in the same order as codeTupels.
        val spinnerArrayAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, myArraySpinner)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.country_spinner.adapter = spinnerArrayAdapter

        // on selection of country set country code
        view.country_spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view2: View?, position: Int, id: Long) {
                // Several regions share one calling code (US and CA both give +1), so the field
                // shows only the shared code.
                view.country_code.setText("+${codeTupels[position].country_code}")

                view.phone_number.requestFocus()
                view.phone_number.setSelection(view.phone_number.text.length)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                view.country_code.setText("")
            }
        }


        // The code field only opens the spinner, so the code is normally changed by picking a
        // country.
        view.country_code.onClick { view.country_spinner.performClick() }

        // A national number such as "0612345678" is read in the device's region, while a stored
        // E.164 value starting with "+" carries its own country code.
        val phone_number = try {
            phoneUtil.parse(this@InputEditPhoneWidget.value, default_country_code)
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
            null
        }

        if (phone_number != null) {
            view.country_code.setText("+${phone_number.countryCode}")
            view.phone_number.setText(phoneUtil.format(phone_number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
            // indexOfLast picks the last region in sorted order with this calling code, so a +1
            // number selects whichever +1 country sorts last, not necessarily the number's own
            // region.
            view.country_spinner.setSelection(codeTupels.indexOfLast{ it.country_code == phone_number.countryCode})
        } else {
            // Set default country code and selection and focus on phone number
            view.country_spinner.setSelection(codeTupels.indexOfLast{ it.locale_code == default_country_code })
            view.phone_number.requestFocus()
            view.phone_number.setSelection(view.phone_number.text.length)
        }

        builder.setView(view)

        // The empty handler only makes the button appear; its listener is replaced after show(),
        // because the default button handling would close the dialog even for an invalid number.
        builder.setPositiveButton(activity.getString(R.string.app_ok)) { dialog, whichButton ->

        }

        builder.setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, whichButton ->
            dialog.cancel()
        }

        val dialog = builder.create()

        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // getButton returns the button only after show(), and this listener keeps the dialog open
        // when check fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).onClick {

            val new_phone_number = check(view, phoneUtil, default_country_code, activity)

            if (new_phone_number != null) {

                val previous_value = this@InputEditPhoneWidget.value
                // For example "+31612345678"; this is the form that formData submits.
                this@InputEditPhoneWidget.value = phoneUtil.format(new_phone_number, PhoneNumberUtil.PhoneNumberFormat.E164)

                delegate?.getFragment(PageFragment::notifyUpdate)

                // onchange opens only when the stored value really differs, so confirming the same
                // number just refreshes the row.
                if (value != previous_value && onchange.isDefined()) {
                    root_view.progress_bar.visibility = View.VISIBLE
                    openLink(onchange)
                }

                AlmaLog.d("Real value $value ")

                root_view.value.text = value
                activity.hideKeyboard()
                dialog.cancel()

            } else {
                Toast.makeText(activity, R.string.app_phonenumber_error_invalid_number, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Joins the code field and the number field with a space, e.g. "+31 06 12345678". The leading
     * "+" makes the typed code override the default region. Returns null when parsing fails or
     * libphonenumber rejects the number, and the caller then shows a toast.
     */
    fun check(view: View, phoneUtil: PhoneNumberUtil, default_country_code: String, activity: Activity): Phonenumber.PhoneNumber? {
        try {
            val number = view.country_code.text.toString() + " " + view.phone_number.text
            val phone_number = phoneUtil.parse(number, default_country_code)
            if (phoneUtil.isValidNumber(phone_number)) return phone_number
            else AlmaLog.d("Invalid phone number")
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
        }
        return null
    }

    override fun getSubmitName(): String {
        return submit_name
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        when (message.type) {
            WidgetMessage.Type.UPDATE_VALUE -> {
                // Only a message carrying this widget's submit_name hides the progress bar that
                // was shown when onchange was opened.
                val sn = message.parameters["submit_name"] as? String
                if (sn != null && sn == submit_name) {

                    val bar = view?.progress_bar
                    bar?.visibility = View.GONE

                }
            }
            else -> {}
        }
        }

    override fun formData(): FormData {
        val data = super.formData()
        // Adds the E.164 value on top of the base form data, keyed by submit_name.
        data.put(submit_name, value)

        return data
    }

    /**
     * One entry per supported region: region code, display name for the spinner, and numeric
     * calling code.
     */
    data class CountyCodes(val locale_code: String, val local_name: String, val country_code: Int)
    }
