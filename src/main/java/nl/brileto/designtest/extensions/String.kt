/*
 * Parses the leading integer of a string with the default locale's NumberFormat, and returns
 * default when the text does not start with a number.
 */
package nl.brileto.designtest.extensions

import java.text.NumberFormat
import java.text.ParseException

fun String.saveTransformToInt(default: Int): Int {
    var result = default

    try {
        val formtatter = NumberFormat.getInstance()
        formtatter.isParseIntegerOnly = true
        formtatter.isGroupingUsed = false

        // Integer-only parsing stops at the first character it cannot use, so "42abc" gives 42 and
        // "12.7" gives 12.
        result = formtatter.parse(this).toInt()
    } catch (e: ParseException) {
    }

    return result
}
