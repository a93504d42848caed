// Stand-in for com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
// (SingleDateAndTimePicker, not served): display() asks for the date with the platform's
// DatePickerDialog, then for the time with its TimePickerDialog, and hands the chosen moment
// (minutes on the minutesStep grid, kept within the min/max range) to the listener.
package com.github.florent37.singledateandtimepicker.dialog

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

class SingleDateAndTimePickerDialog private constructor() {

    interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(private val context: Context) {
        private var defaultDate: Date? = null
        private var curved = false
        private var minutesStep = 1
        private var title: String? = null
        private var listener: Listener? = null
        private var minDate: Date? = null
        private var maxDate: Date? = null

        fun defaultDate(date: Date?): Builder {
            defaultDate = date
            return this
        }

        /** The real wheels are drawn curved; the platform dialogs have their own look. */
        fun curved(): Builder {
            curved = true
            return this
        }

        fun minutesStep(step: Int): Builder {
            minutesStep = step
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun listener(listener: Listener): Builder {
            this.listener = listener
            return this
        }

        fun minDateRange(date: Date?): Builder {
            minDate = date
            return this
        }

        fun maxDateRange(date: Date?): Builder {
            maxDate = date
            return this
        }

        fun display() {
            val calendar = Calendar.getInstance()
            defaultDate?.let { calendar.time = it }
            val dateDialog = DatePickerDialog(context, { _, year, month, day ->
                calendar.set(year, month, day)
                TimePickerDialog(context, { _, hour, minute ->
                    val step = if (minutesStep > 0) minutesStep else 1
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute / step * step)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    var chosen = calendar.time
                    minDate?.let { if (chosen.before(it)) chosen = it }
                    maxDate?.let { if (chosen.after(it)) chosen = it }
                    listener?.onDateSelected(chosen)
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).apply {
                    title?.let { setTitle(it) }
                }.show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            minDate?.let { dateDialog.datePicker.minDate = it.time }
            maxDate?.let { dateDialog.datePicker.maxDate = it.time }
            title?.let { dateDialog.setTitle(it) }
            dateDialog.show()
        }
    }
}
