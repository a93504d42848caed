/*
 * Reads a locale from the activity intent's debug_locale extra, then applies it as the default
 * locale and to the activity's resource configuration.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

/**
 * A few hacks to overrule your language/locale for debugging
 */
@SuppressWarnings("deprecation")
object LocaleOverrule {

    /**
     * Kept across calls, so a locale set once is reapplied to later activities even without the
     * extra.
     */
    private var sLocale: Locale? = null

    fun setLocale(activity: Activity) {
        //for translation debugging:
        if (activity.intent.hasExtra("debug_locale")) {
            val p = activity.intent.getStringExtra("debug_locale").split("_")
            // A value like "nl_NL" gives language and country, one without an underscore gives
            // only a language, and more parts keep the previous locale.
            if (p.size == 2) {
                sLocale = Locale(p[0], p[1])
            } else if (p.size == 1) {
                sLocale = Locale(p[0])
            }
            println("Attempting to update language $p => '${sLocale?.displayName ?: null}'")
        }

        if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale.setDefault(sLocale)
            val config = Configuration()
            config.locale = sLocale
            activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        }
    }
}
