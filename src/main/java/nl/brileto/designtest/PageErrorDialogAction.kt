/*
 * Logs the given Throwable through AlmaLog, then shows an AlertDialog whose message is a string
 * resource for Volley connection, network or timeout errors, or else the error's own message.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError

import nl.brileto.designtest.utilities.AlmaLog

class PageErrorDialogAction(private val error: Throwable) : (Activity, View) -> Unit{
    override fun invoke(activity: Activity, view: View) {
        AlmaLog.e(error)
        val dialog = AlertDialog.Builder(activity)
        // Volley's NoConnectionError extends NetworkError, so it must be checked first to get its
        // own text.
        if (error is NoConnectionError) {
            dialog.setMessage(R.string.app_error_no_connection)
        } else if (error is NetworkError) {
            dialog.setMessage(R.string.app_error_data_not_loaded)
        } else if (error is TimeoutError) {
            dialog.setMessage(R.string.app_error_timeout)
        } else {
            dialog.setMessage(error.message)
        }
        dialog.setPositiveButton("Ok", null)
        dialog.show()
    }
}
