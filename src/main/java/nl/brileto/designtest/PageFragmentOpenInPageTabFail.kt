/*
 * Shows the captured exception's message in a long toast on the activity it is invoked with.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

class PageFragmentOpenInPageTabFail(private val error: Exception) : Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        Toast.makeText(a, error.message, Toast.LENGTH_LONG).show()
    }
}
