/*
 * Holds a date, time or date-time string for its parent input widget, shows it as read-only text
 * and lets the user change it through a picker dialog. drawValue renders current_value into the
 * value holder, and onClick chooses a dialog by data.type. Each dialog callback does the same
 * steps in order: it stores a new computer-format string in current_value, requests a redraw from
 * the parent, clears the onfocusClearGroup widgets and opens the onchange link. formData submits
 * whatever current_value holds at that moment.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.util.Calendar
import java.util.Date

import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData

import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

class DatetimeParticle(parent: ClassiInputWidget, data: DataStructureClassiInputDatetimeParticle) : BaseParticle<DataStructureClassiInputDatetimeParticle>(parent, data) {

    var dialog: Dialog? = null

    /**
     * Starts as the supplied value and is replaced by every picker callback. It is always stored
     * in the formatComputer form, never in the human form shown on screen.
     */
    var current_value = data.value

    override fun formData(formData: FormData): FormData {
        // An untouched field submits its original data.value unchanged.
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view : View) {

        val valueText = TextView(view.context)
        valueText.gravity = Gravity.END
        valueText.maxLines = 2
        valueText.padding = view.context.convertDpToPixel(8f)

        // The single-argument setTextAppearance exists only from API 23, so this style is applied
        // from that level on and older devices keep the default text appearance.
        if (Build.VERSION.SDK_INT >= 23) {
            valueText.setTextAppearance(R.style.ClassiFont_Regular)
        }

        valueText.ellipsize = TextUtils.TruncateAt.END

        // When parseNullable yields null, the Elvis fallback below shows "-" instead of a
        // formatted date.
        val date = DateData.parseNullable(data.type, current_value)

        valueText.text = date?.formatHuman(data.type) ?: "-"


        valueText.textColor = AppColor.placeholderColor(parent).toInt()

        // Sets 16dp side margins. The unnumbered lines after this empty the value holder before
        // adding the text view, so repeated redraws replace the text rather than stacking new
        // views.
        valueText.updateLinearLayoutParams(
                width = LinearLayout.LayoutParams.MATCH_PARENT,
                height = LinearLayout.LayoutParams.WRAP_CONTENT,
                leftMargin = view.context.convertDpToPixel(16f),
                rightMargin = view.context.convertDpToPixel(16f))

        (view.findViewById(R.id.value_holder) as RelativeLayout).removeAllViews()
        (view.findViewById(R.id.value_holder) as RelativeLayout).addView(valueText)
    }

    override fun onClick(view : View) {
        // Any type other than datetime, time or date falls through to the date picker, so a type
        // such as "month" still opens a date dialog.
        if (data.type == "datetime") {
            dateTimePicker(view)
        }
        else if (data.type == "time") {
            timePicker(view)
        }
        else if (data.type == "date") {
            datePicker(view)
        }
        else {
            datePicker(view)
        }
    }

    fun datePicker(view : View) {
        val current_value_date = DateData.parse(data.type, current_value)

        // The month goes to and from the platform DatePicker without any adjustment.
        // DateData.month must therefore use the same zero-based numbering the dialog expects.
        val datePickerDialog = DatePickerDialog(view.context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(date_view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                        // Only the calendar date comes from the dialog, and the hour and minute
                        // are carried over. Picking 5 March on a value at 14:30 gives 5 March
                        // 14:30.
                        val date = DateData(day = dayOfMonth, month = month, year = year, hour = current_value_date.hour, minute = current_value_date.minute)

                        current_value = date.formatComputer(data.type)

                        AlmaLog.d("Return $current_value")

                        // The redraw is requested before the onchange link is opened, so the shown
                        // text already reflects the new value.
                        parent.request_redraw.invoke()

                        // Clear the on focus clear group
                        parent.clearWidgetsWithName(data.onfocusClearGroup)

                        parent.openLink(data.onchange)
                    }
                }, current_value_date.year, current_value_date.month, current_value_date.day)

        datePickerDialog.show()
    }

    fun dateTimePicker(view : View) {
        val current_value_date = DateData.parse(data.type, current_value)

        // Opens on the current value and steps the minute wheel by data.timeInterval.
        val single = SingleDateAndTimePickerDialog.Builder(view.context)
                .defaultDate(current_value_date.toDate())
                .curved()
                .minutesStep(data.timeInterval)
                .title(data.title)
                .listener(object: SingleDateAndTimePickerDialog.Listener {
                    override fun onDateSelected(new_date: Date) {
                        // Here the dialog supplies the whole date and time, so nothing is carried
                        // over from the old value.
                        val date = DateData.parseDate(new_date)

                        current_value = date.formatComputer(data.type)

                        AlmaLog.d("Return $current_value")

                        parent.request_redraw.invoke()

                        // Clear the on focus clear group
                        parent.clearWidgetsWithName(data.onfocusClearGroup)

                        parent.openLink(data.onchange)
                    }
                })

        // An empty minValue or maxValue means that side has no bound. Otherwise the bound is
        // parsed with the same type as the value.
        if (data.minValue.length > 0) {
            single.minDateRange(DateData.parse(data.type, data.minValue).toDate())
        }
        if (data.maxValue.length > 0) {
            single.maxDateRange(DateData.parse(data.type, data.maxValue).toDate())
        }


        single.display()
    }

    fun timePicker(view : View) {
        val current_value_date = DateData.parse(data.type, current_value)
        // The calendar is used only to read the starting hour and minute.
        val calendar = current_value_date.calendar

        // Keeps the day, month and year of the current value and replaces only the hour and
        // minute. The seconds argument is ignored.
        val datePickerDialog = TimePickerDialog.OnTimeSetListener {
            view, hourOfDay, minute, second ->
            val date = DateData(day = current_value_date.day, month = current_value_date.month, year = current_value_date.year, hour = hourOfDay, minute = minute)

            current_value = date.formatComputer(data.type)

            AlmaLog.d("Return $current_value")

            parent.request_redraw.invoke()

            // Clear the on focus clear group
            parent.clearWidgetsWithName(data.onfocusClearGroup)

            parent.openLink(data.onchange)
        }

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        // 24-hour mode follows the device setting. parent.activity must be non-null here, or the
        // !! operator throws.
        val tpd = TimePickerDialog.newInstance(datePickerDialog, hour, minute, DateFormat.is24HourFormat(parent.activity!!))
        // Hours step by 1, minutes by data.timeInterval and seconds by 60. A timeInterval of 15
        // therefore offers :00, :15, :30 and :45.
        tpd.setTimeInterval(1, data.timeInterval, 60)
        tpd.show(parent.activity!!.fragmentManager, "timepicker")
    }
}
