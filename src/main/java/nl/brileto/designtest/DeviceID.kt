/*
 * Returns a per-install identifier: the first call stores a random UUID string under "udid" in the
 * default shared preferences, and later calls return that stored value.
 */
package nl.brileto.designtest

import android.content.Context
import android.preference.PreferenceManager

import java.util.UUID

object DeviceID {
    fun uniqueID(context: Context): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        if (!prefs.contains("udid")) {
            val editor = prefs.edit()
            editor.putString("udid", UUID.randomUUID().toString())
            editor.commit()
        }

        return prefs.getString("udid", "unknown")
    }
}
