/*
 * Shared base for the login screens. It colors the status bar from the app's base color and starts
 * login requests through RestClient while a progress dialog is shown, then sends each result to
 * handleSuccess or to a failure dialog. On success it stores the result in the companion's
 * isLoggedIn, starts MainActivity in a fresh task carrying any pending "open_link", and finishes
 * the hosting activity. Auto-login runs only when SessionManager holds a token; otherwise
 * noAutologin is called for subclasses to fill in. Subclasses supply onCreateView and may set
 * loginActivity, intent and fragmentType, which the success and failure paths read.
 */
package nl.brileto.designtest.loginfragments

import android.app.AlertDialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Translations
import org.json.JSONObject

abstract class BaseLoginFragment : Fragment() {
    var loginActivity: LoginActivity? = null;
    /**
     * The incoming intent whose "open_link" extra is forwarded on success; the empty default has
     * no extras, so nothing is forwarded.
     */
    var intent : Intent = Intent();
    /**
     * Reapplied through loginActivity when the user chooses to log out after a failed auto-login.
     */
    var fragmentType : LoginActivity.FragmentTypes = LoginActivity.FragmentTypes.NORMAL;

    fun baseColor(): AppColor {
        return AppColor(getString(R.string.style_base))
    }

    fun contrastColor(): AppColor {
        return AppColor(getString(R.string.style_contrast))
    }

    fun setStatusBar() {
        // statusBarColor needs API 21, so on older devices this method changes nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = baseColor().toInt()

            val decorView = window.decorView
            // check for a dark status bar, set status bar icon color accordingly
            if (baseColor().inverseColor().toInt() == Color.WHITE) {
                // We want to change tint color to white again.
                decorView.systemUiVisibility = 0
            } else {
                // We want to change tint color to black.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    open fun handleSuccess(json: JSONObject) {
        val authenticationResult = AuthenticationResult(json, null);
        val intent = Intent(activity, MainActivity::class.java)
        // Clearing the task removes the login activity from the back stack, so pressing back in
        // MainActivity does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putAuthenticationResult(authenticationResult)

        // Writes the companion object's field, so the result outlives this fragment instance.
        LoginFragment.isLoggedIn = authenticationResult

        // pass on a link that was stored before login
        val openLink = this.intent.getStringExtra("open_link")
        if (openLink != null) {
            intent.putExtra("open_link", openLink)
        }

        startActivity(intent)

        // close the login activity
        activity.finish()
    }

    fun getStatusBarHeight(): Int {
        var result = 0;
        // getIdentifier returns 0 when the dimension is not found, and then the height stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    open fun handleFailure(error: Exception) {
        error.printStackTrace();
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.app_login_error_title)
        builder.setMessage(Translations.errorTranslations(getActivity(), error));
        builder.setPositiveButton(R.string.app_back_text, null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    fun handleAutoLoginFailure(error: Exception) {
        error.printStackTrace();
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.app_login_error_title)
        builder.setMessage(Translations.errorTranslations(getActivity(), error));
        // Retry runs performAutoLogin again, which checks for a token anew before calling the
        // server.
        builder.setPositiveButton(R.string.app_error_login_retry) { _, _ -> performAutoLogin(); };
        // Logout forgets the session, then asks loginActivity to show a login fragment of the same
        // fragmentType; if loginActivity is null only the session is forgotten.
        builder.setNegativeButton(R.string.app_error_login_logout) { _, _ ->
            SessionManager.getInstance().forgetSession();
            loginActivity?.applyLoginFragment(fragmentType, null)
        };
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Open so subclasses can change when auto-login is tried.
     */
    open fun performAutoLogin() {
        if (SessionManager.getInstance().hasToken()) {
            performLoginWithSessionToken();
        }
        else {
            this.noAutologin();
        }
    }
    open fun noAutologin() {
        //override to create default behaviour when autologin is not required or available
    }

    fun performLoginWithSessionToken(){
        // The dialog is dismissed in both callbacks before the result is handled, so a failure
        // dialog never opens beneath it.
        val busy = ProgressDialog.show(activity, null, getString(R.string.app_login_busy_normal));
        RestClient.getDefaultConnection().loginWithCurrentSession(object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                busy.dismiss();
                handleSuccess(response);
            }

            override fun fail(error: Exception) {
                busy.dismiss();
                handleAutoLoginFailure(error)
            }
        })
    }

    /**
     * Guest login uses the default callback, so success and failure take the same paths as a
     * normal login.
     */
    fun loginGuestOnlyApp(url : String = "v3/view/authenticate") {
        RestClient.getDefaultConnection().loginWithGuest(defaultRestResponseCallback(R.string.app_login_busy_guest), url);
    }

    fun defaultRestResponseCallback(@StringRes waitText : Int): RestClient.ResponseCallback {
        // The dialog appears as soon as the callback is built, not when the request starts, and
        // only success or fail dismisses it.
        val busy : ProgressDialog = ProgressDialog.show(activity, null, getString(waitText));
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                busy.dismiss();
                handleSuccess(response);
            }

            override fun fail(error: Exception) {
                busy.dismiss();
                handleFailure(error)
            }
        }
    }

    abstract override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Companion named LoginFragment, which is why handleSuccess writes LoginFragment.isLoggedIn.
     */
    companion object LoginFragment {
        var isLoggedIn: AuthenticationResult? = null;
    }
}
