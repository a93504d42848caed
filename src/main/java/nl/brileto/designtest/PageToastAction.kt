/*
 * Action that shows the given text in a long-duration toast on the activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

class PageToastAction(private val text: String): (Activity, View) -> Unit{
    override fun invoke(activity: Activity, view: View) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    }
}
