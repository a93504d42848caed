/*
 * Shows a failed page load as an indefinite snackbar whose retry action repeats the request with
 * the same link, parameters and ignoreHash, then hides the fragment's loader.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.extensions.snackbar

class PageFragmentLoadPageDoRequestFail(private val request: PageFragmentLoadPageDoRequest, private val error: Exception) : Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, it: View) {
        error.printStackTrace()
        // Dismisses the snackbar left by an earlier failure so two don't stack; the new one is
        // stored on the fragment at the end.
        request.fragment.snackbar?.dismiss()

        val myView = it.findViewById<CoordinatorLayout>(R.id.pagefragment_comp)
        // No snackbar is shown when the view has no pagefragment_comp layout, but the loader is
        // still hidden below.
        val snackbar = myView?.snackbar(error.message ?: "Error", Snackbar.LENGTH_INDEFINITE)
        if (snackbar != null) {
            snackbar.setAction(R.string.app_error_login_retry) { request.fragment.loadPageDoRequest(request.link, request.parameters, request.ignoreHash) }
            val textview = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
            // Allows up to six lines so longer error messages fit.
            textview.maxLines = 6
            snackbar.show()
            request.fragment.snackbar = snackbar
        }

        request.fragment.showLoader(false)
    }
}
