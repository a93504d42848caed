package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.support.annotation.StringRes

import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.structure.AuthenticationResult

import org.json.JSONObject

/**
 * A LoginFunction object. This is a convenient way to keep other codes clean
 */
object LoginFunctions {

    fun handleFailure(activity: Activity, error_message: String) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(R.string.app_login_error_title)
        alertDialogBuilder.setMessage(error_message)
        alertDialogBuilder.setPositiveButton(R.string.app_back_text, null)
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialogBuilder.show()
    }

    /**
     * The default RestResponseCallback that (if success) will start the MainActivity or just show a (detailed) error message
     * @param activity The Given activity
     * @param loading_string The loading string resource Id
     * @return The generated RestResponseCallback
     */
    fun defaultRestResponseCallback(activity: Activity, @StringRes loading_string: Int): RestClient.ResponseCallback {
        // The dialog is shown as soon as the callback is built. Each outcome dismisses it exactly
        // once, before any further UI.
        val busyDialog = ProgressDialog.show(activity, null, activity.getString(loading_string))
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                busyDialog.dismiss()
                handleSuccess(activity, response)
            }

            override fun fail(error: Exception) {
                busyDialog.dismiss()
                // Translations turns the exception into a user-facing message for the alert.
                handleFailure(activity, Translations.errorTranslations(activity, error))
            }
        }
    }

    /**
     * Handles a successfull login
     * @param activity The given activity
     * @param response The JSON response
     */
    internal fun handleSuccess(activity: Activity, response: JSONObject) {
        val result = AuthenticationResult(response, null)

        val mainActivityIntent = Intent(activity, MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK.
        mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK // To remove backstack of activities

        // The result goes both into the intent and into the logged-in state before the activity
        // starts.
        mainActivityIntent.putAuthenticationResult(result)
        BaseLoginFragment.LoginFragment.isLoggedIn = result

        activity.startActivity(mainActivityIntent)
    }

    /**
     * Attempts a login as a guest.
     * Only for apps that do not know it entirely
     * @param activity The used activity
     * @param url The endpoint to use
     */
    fun loginGuestOnlyApp(activity: Activity, url: String = "v3/view/authenticate") {
        // The url is a relative endpoint resolved by RestClient's default connection.
        RestClient.getDefaultConnection().loginWithGuest(defaultRestResponseCallback(activity, R.string.app_login_busy_guest), url)
    }

    /**
     * Performs a login with a given username and password
     * @param activity The used activity
     * @param username The username or email
     * @param password The password
     */
    fun performLogin(activity: Activity, username: String, password: String) {
        // Both values are trimmed, so leading or trailing spaces in a password are dropped too.
        RestClient.getDefaultConnection().loginWithCredentials(username.trim(), password.trim(), defaultRestResponseCallback(activity, R.string.app_login_busy_normal))
    }

    /**
     * Performs a Facebook Login using given userid and autChToken
     * @param activity The used activity
     * @param userId The userId from the facebook response
     * @param authToken The authToken from the facebook response
     */
    fun performFacebookLogin(activity: Activity, userId: String, authToken: String) {
        // Facebook values are passed as given, without trimming.
        RestClient.getDefaultConnection().loginWithFacebook(userId, authToken, defaultRestResponseCallback(activity, R.string.app_login_busy_facebook))
    }

}
