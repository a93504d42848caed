/*
 * Turns "date", "datetime" or "time" strings into plain day, month, year, hour and minute fields,
 * and turns those fields back into display text or fixed-pattern text. parse falls back to the
 * current moment when parsing fails or the type is unknown, while parseNullable returns null
 * instead. Every conversion back goes through the calendar getter, which builds a fresh Calendar
 * on each call.
 */
package nl.brileto.designtest.utilities

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Helper data class holding a date, a time or a date with time.
 * The month is zero-based, as in [Calendar].
 */
data class DateData(val day: Int, val month: Int, val year: Int, val hour: Int, val minute: Int) {
    /**
     * Seconds and milliseconds are set to zero, so equal dates give equal values.
     */
    fun ms(): Long {
        // The getter hands out a new Calendar, so zeroing seconds here touches no other caller,
        // and it is needed because that Calendar starts from the current time.
        val c = calendar
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    companion object {
        //Make sure parsing ALWAYS returns a DateData by falling back to the current date if nullable returned null
        fun parse(type: String, value: String): DateData {
            // An unknown type or an unparsable value yields null here, so the result becomes the
            // current date and time.
            val r = parseNullable(type, value)
            return r ?: parseDate(Date())
        }

        fun parseNullable(type: String, value: String): DateData? {
            var d: Date? = null
            try {
                // For "time" the parser fills in the epoch date, so "08:30" gives day 1, month 0,
                // year 1970, hour 8, minute 30.
                if (type == "date") {
                    d = SimpleDateFormat("yyyy-MM-dd").parse(value)
                } else if (type == "datetime") {
                    d = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value)
                } else if (type == "time") {
                    d = SimpleDateFormat("HH:mm").parse(value)
                }
            } catch (ignored: ParseException) {
            }
            // An unrecognised type never assigns d, so it ends up here as null.
            return if (d != null) {
                parseDate(d)
            } else null
        }

        fun parseDate(date: Date): DateData {
            val c = Calendar.getInstance()
            c.time = date

            // Calendar.MONTH is zero-based, so "2020-03-05" is stored with month 2.
            return DateData(c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE))
        }
    }

    val calendar: Calendar
        get() {
            val l = Locale.getDefault()
            // Only the five fields below are overwritten, so seconds and milliseconds still hold
            // the current time's values.
            val c = Calendar.getInstance(l)

            c.set(Calendar.DAY_OF_MONTH, day)
            c.set(Calendar.MONTH, month)
            c.set(Calendar.YEAR, year)
            c.set(Calendar.HOUR_OF_DAY, hour)
            c.set(Calendar.MINUTE, minute)
            return c
        }

    /**
     * Any type other than "date" or "time" gets the combined date-time format.
     */
    fun formatHuman(type: String): String {
        val l = Locale.getDefault()
        val c = calendar
        if (type == "date") {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, l).format(c.time)
        } else if (type == "time") {
            return DateFormat.getTimeInstance(DateFormat.SHORT, l).format(c.time)
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT, l).format(c.time)
    }

    fun formatComputer(type: String): String {
        // A fixed locale keeps the output independent of the device locale, and an unknown type
        // falls back to the "datetime" pattern, which parseNullable can read back.
        val l = Locale("en")
        val c = calendar
        return if (type == "date") {
            SimpleDateFormat("yyyy-MM-dd", l).format(c.time)
        } else if (type == "datetime") {
            SimpleDateFormat("yyyy-MM-dd HH:mm", l).format(c.time)
        } else if (type == "time") {
            SimpleDateFormat("HH:mm", l).format(c.time)
        } else SimpleDateFormat("yyyy-MM-dd HH:mm", l).format(c.time)
    }

    fun toDate(): Date? {
        return calendar.time
    }
}
