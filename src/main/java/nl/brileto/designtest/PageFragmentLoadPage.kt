/*
 * Finishes whatever activity it is invoked with; the view argument is unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

internal object PageFragmentLoadPage: Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, it: View) {
        a.finish()
    }
}
