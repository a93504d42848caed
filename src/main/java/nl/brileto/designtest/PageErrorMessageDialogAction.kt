/*
 * Shows an alert-styled dialog titled Error with the given text, falling back to the
 * app_error_unknown string resource when that text is empty.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

class PageErrorMessageDialogAction(private val error: String): ( Activity, View ) -> Unit{
    override fun invoke(activity: Activity, view: View) {
        val dialog = AlertDialog.Builder(activity)

        dialog.setTitle("Error")
        dialog.setMessage(if (error.isNotEmpty()) {
            error
        } else {
            activity.getString(R.string.app_error_unknown)
        })
        // A null listener makes the button only dismiss the dialog.
        dialog.setPositiveButton("Ok", null)
        dialog.setIcon(android.R.drawable.ic_dialog_alert)
        dialog.show()
    }
}
