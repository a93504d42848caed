/*
 * Implements a form input whose single string value holds either a repeat count or an end date,
 * and lets the user pick one of the two in a full-screen popup. drawValue renders the current
 * choice into the widget's value holder. onClick builds the popup with a count list and a date
 * picker. Either picker overwrites current_value, asks the parent to redraw, clears the widgets
 * named by onfocusClearGroup, opens the onchange link and closes the popup. formData then submits
 * current_value under submit_name.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData

import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding

class StopsafterParticle(parent: ClassiInputWidget, data: DataStructureClassiInputStopsafterParticle) : BaseParticle<DataStructureClassiInputStopsafterParticle>(parent, data) {
    /**
     * Shared by drawing, the popup and submission: a parseable date string means an end date was
     * chosen, anything else is read as a count.
     */
    var current_value: String = data.value
    /**
     * Kept as a field so the back button and both picker callbacks, created before the dialog
     * exists, can close it later.
     */
    var dialog: Dialog? = null

    override fun drawValue(view: View) {
        val text = TextView(view.context)
        text.gravity = Gravity.END
        text.maxLines = 1
        text.padding = view.context.convertDpToPixel(8f)
        // The setTextAppearance(int) overload needs API 23, so older devices keep the TextView's
        // default appearance.
        if (Build.VERSION.SDK_INT >= 23) {
            text.setTextAppearance(R.style.ClassiFont_Regular)
        }
        text.ellipsize = TextUtils.TruncateAt.END

        // A successful date parse takes priority; the integer reading is only shown when parsing
        // returns null.
        val date = DateData.parseNullable("date", current_value)
        val amount = current_value.saveTransformToInt(0)
        when (date) {
            null -> text.text = localizeAmount(amount, view.context)
            else -> text.text = date.formatHuman("date")
        }
        text.setTextColor(AppColor.placeholderColor(parent).toInt())

        val fuckKotlin_WidthMatchParent: Int? = LinearLayout.LayoutParams.MATCH_PARENT
        val fuckKotlin_HeightWrapContent: Int? = LinearLayout.LayoutParams.WRAP_CONTENT
        val fuckKotlin_LeftMargin: Int? = view.context.convertDpToPixel(16f)
        val fuckKotlin_RightMargin: Int? = view.context.convertDpToPixel(16f)
        text.updateLinearLayoutParams(fuckKotlin_WidthMatchParent, fuckKotlin_HeightWrapContent, leftMargin = fuckKotlin_LeftMargin, rightMargin = fuckKotlin_RightMargin)

        // Clearing first means repeated redraws replace the old label instead of stacking
        // TextViews in the holder.
        view.findViewById<RelativeLayout>(R.id.value_holder).removeAllViews()
        view.findViewById<RelativeLayout>(R.id.value_holder).addView(text)
    }

    override fun onClick(view: View) {
        // A new popup view is inflated on every tap and filled from current_value by updateValues,
        // so reopening shows the latest choice.
        val popup = view.context.inflate(R.layout.classi_input_widget_stopsafter_popup)
        popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(CircleButton.SettingsIcon(24f, 32f, "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent)))
        popup.findViewById<CircleButton>(R.id.popup_back_button).onClick {
            dialog?.dismiss()
        }
        popup.findViewById<TextView>(R.id.popup_header).text = data.title


        updateValues(popup)

        // Taps within 300 ms of the previous one are ignored
        var lastclick : Long = System.currentTimeMillis() - 500
        popup.findViewById<LinearLayout>(R.id.popup_times_holder).onClick {
            if ((System.currentTimeMillis() - lastclick) > 300) {
                // The list index equals the count, so the selected position `which` can be stored
                // directly; index 0 shows the placeholder.
                val list = (0 until 50).map{ localizeAmount(it, view.context) }
                val builder = AlertDialog.Builder(view.context)
                builder.setTitle(data.title)
                builder.setItems(list.toTypedArray()) { _, which ->
                    popup.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(which, view.context)
                    popup.findViewById<TextView>(R.id.popup_date).text = data.placeholder
                    // Storing a plain number discards any previously picked date, matching the
                    // date field being reset to the placeholder.
                    current_value = which.toString()
                    parent.request_redraw()
                    parent.clearWidgetsWithName(data.onfocusClearGroup)
                    parent.openLink(data.onchange)
                    dialog?.cancel()
                }
                builder.show()
                lastclick = System.currentTimeMillis()
            }
        }
        popup.findViewById<LinearLayout>(R.id.popup_date_holder).onClick {
            if ((System.currentTimeMillis() - lastclick) > 300) {
                datePicker(popup)
                lastclick = System.currentTimeMillis()
            }
        }

        dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        dialog!!.setContentView(popup)
        dialog!!.setOnShowListener { }
        dialog!!.show()
    }

    /**
     * Builds the count label. For example, 0 gives the placeholder, 1 gives "1 " plus the
     * single-time string, and 7 gives "7 " plus the multiple-time string.
     */
    fun localizeAmount(amount: Int, context: Context):String {
        return when (amount) {
            0 -> data.placeholder
            1 -> "$amount "+context.getString(R.string.app_input_stopafter_one_time)
            else -> "$amount "+context.getString(R.string.app_input_stopafter_multiple_time)
        }
    }

    /**
     * Shows the active choice in one popup field and the placeholder in the other, so only one of
     * count and date ever appears set.
     */
    private fun updateValues(popup: View) {
        val date = DateData.parseNullable("date", current_value)
        val amount = current_value.saveTransformToInt(0)
        when (date) {
            null -> {
                popup.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(amount, popup.context)
                popup.findViewById<TextView>(R.id.popup_date).text = data.placeholder
            }
            else -> {
                popup.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
                popup.findViewById<TextView>(R.id.popup_date).text = date.formatHuman("date")
            }
        }
    }

    fun datePicker(view: View) {
        parent.activity?.hideKeyboard()
        view.findViewById<TextView>(R.id.popup_amount).clearFocus()
        // The picker opens on the stored date's day, month and year.
        val current = DateData.parse("date", current_value)
        val picker = DatePickerDialog(view.context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert, DatePickerDialog.OnDateSetListener { _view, year, monthOfYear, dayOfMonth ->
            val date = DateData(day = dayOfMonth, month = monthOfYear, year = year, hour = current.hour, minute = current.minute)
            // Stored in the computer format so that parseNullable in drawValue and updateValues
            // recognises it as a date again.
            current_value = date.formatComputer("date")
            AlmaLog.d("Return $current_value")
            parent.request_redraw()
            view.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
            view.findViewById<TextView>(R.id.popup_date).text = date.formatHuman("date")
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
            dialog?.cancel()
        }, current.year, current.month, current.day)
        picker.show()
    }

    override fun formData(formData: FormData): FormData {
        // The raw string is submitted as is: a count as digits, or a date in the computer format.
        formData.put(data.submit_name, current_value)
        return formData
    }
}
