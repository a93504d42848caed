/*
 * Formats an error number as "#<number>-1601-<device SDK level>".
 */
package nl.brileto.designtest.utilities

import android.os.Build

class ErrorCodes (val number: Int) {
    override fun toString() : String {
        return "#" + number.toString() + "-1601-" + Build.VERSION.SDK_INT
    }
}
