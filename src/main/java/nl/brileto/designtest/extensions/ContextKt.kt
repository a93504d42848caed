/*
 * Context shortcuts that fetch the input method, window, telephony and layout inflater services,
 * check installed packages and convert between dp and pixels from the display metrics. Each call
 * looks its service or metrics up again, so no state is kept between calls.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.util.Locale

import nl.brileto.designtest.utilities.AlmaLog

//Java Extensions
fun Context.getKeyboardFocus(yourEditText: EditText) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.SUGAR_getDisplaySize(): Point {
    val display = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    val size = Point()
    display.getSize(size)
    return size
}

fun Context.getCountryCode(): String {
    var country_code: String?
    // try to get country code from telephony manager service
    val telephoneService = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // simCountryIso is the SIM's two-letter country code; when it is blank, the default locale's
    // country is used instead, and that can be blank too.
    country_code = telephoneService.simCountryIso.uppercase()
    // the iso code is 2 letter ISO code
    if (country_code.isBlank()) {
        AlmaLog.e("Country code cannot be found from the SIM card, instead use locale")
        country_code = Locale.getDefault().country.uppercase()
    }
    return country_code
}

fun Context.getPixelMutli(): Float {
    val metrics = getResources().getDisplayMetrics()
    val fpixels = metrics.density
    // Density times 160 gives the screen's dots per inch; for example, density 2.0 gives 320.
    return fpixels * 160
}

fun Context.convertDpToPixel(dp: Float): Int {
    val resources: Resources = getResources()
    val metrics: DisplayMetrics = resources.getDisplayMetrics()
    // 10 dp at 480 dpi gives 10 * 3 = 30 px; toInt cuts off any fraction.
    val px = dp * (metrics.densityDpi / 160f)
    return px.toInt()
}

fun Context.convertPixelToDp(px: Float): Int {
    val resources: Resources = getResources()
    val metrics: DisplayMetrics = resources.getDisplayMetrics()
    // This is the inverse of convertDpToPixel: 31 px at 480 dpi gives 10.33, which becomes 10.
    val dp = px / (metrics.densityDpi / 160f)
    return dp.toInt()
}

fun Context.inflate(resource: Int, viewgroup:ViewGroup? = null): View {
    // With attachToRoot set to false, viewgroup only supplies layout params, and the returned view
    // is not added to it.
    return (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(resource,viewgroup,false)
}

fun Context.getInputMethodManager(): InputMethodManager {
    return (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
}

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        // getApplicationInfo throws NameNotFoundException when the package is absent, which is
        // turned into false.
        packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.pixToDp(pixels: Float): Int {
    val displayMetrics = resources.displayMetrics
    // COMPLEX_UNIT_DIP multiplies the value by the display density, so 10 at density 3.0 gives 30,
    // truncated by toInt.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, pixels, displayMetrics
    ).toInt()
}
