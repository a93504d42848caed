/*
 * Tells the user in a long toast with fixed English text that the action is cancelled because
 * required permissions were not granted.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

internal object PageFragmentPermissionsDenied: Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        Toast.makeText(a, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
    }
}
