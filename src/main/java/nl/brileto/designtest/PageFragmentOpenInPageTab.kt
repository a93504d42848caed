/*
 * Calls the activity's hideKeyboard extension only when a view in it currently has focus; the view
 * argument is unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.extensions.hideKeyboard

object PageFragmentOpenInPageTab: Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        if (a.currentFocus != null) {
            a.hideKeyboard()
        }
    }
}
