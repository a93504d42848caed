/*
 * Shows the login choice screen: a gradient Facebook button, a white button that opens
 * ClassiLoginFormActivity, and a cross that closes the screen. Colors are read from
 * ClassiLoginFragment in onCreate and applied to the views of login_classi2_buttons. Facebook
 * login starts from LoginManager with the email, public_profile and user_friends permissions. The
 * result comes back through onActivityResult into callbackManager, which dispatches it to the
 * FacebookCallback registered at the end of onCreate. Success hands the token to
 * LoginFunctions.performFacebookLogin, cancel only logs, and errors show a retry dialog.
 */
package nl.brileto.designtest.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.crashlytics.android.answers.CustomEvent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginFunctions
import org.jetbrains.anko.onClick

class ClassiLoginButtonsActivity: Activity() {

    /**
     * One manager per activity instance; this same object is both registered with LoginManager in
     * onCreate and fed results in onActivityResult, so replacing it in only one of those places
     * would break the link between them.
     */
    val callbackManager = CallbackManager.Factory.create()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result of the Facebook login screen to the SDK; without this call none of
        // onSuccess, onCancel or onError below would run.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_classi2_buttons)

        /**
         * Set overal texts
         */
        val blue = ClassiLoginFragment.blue
        val orange = ClassiLoginFragment.orange
        val orange_dark = ClassiLoginFragment.orange_dark

        val white = ClassiLoginFragment.white

        val login_header = findViewById<TextView>(R.id.login_header)
        login_header.setTextColor(blue.toInt())

        /**
         * Set facebook loginbutton
         */
        val topColor = orange.toInt()
        val bottomColor = orange_dark.toInt()
        val colors = listOf(topColor, bottomColor)
        // The first color sits at stop 0 and the second at stop 1, so the button blends from
        // orange to orange_dark across its full extent.
        val steps = listOf(0f, 1f)

        val login_with_facebook = findViewById<FrameLayout>(R.id.login_with_facebook)
        login_with_facebook.setGradientBackground(colors, steps)

        val facebook_button = findViewById<ImageHolder>(R.id.facebook_button)
        facebook_button.setIcon("cl_facebook", size = 24, color = AppColor.white())

        val login_with_facebook_text = findViewById<TextView>(R.id.login_with_facebook_text)
        login_with_facebook_text.setTextColor(white.toInt())


        login_with_facebook.onClick {
            // Starts the Facebook login flow; the outcome does not come back here but through
            // onActivityResult and the callback registered below.
            LoginManager.getInstance().logInWithReadPermissions(this@ClassiLoginButtonsActivity, listOf("email", "public_profile", "user_friends"))
        }


        /**
         * Set normal loginbutton
         */
        val normal_login = findViewById<FrameLayout>(R.id.normal_login)

        val topColor2 = white.toInt()
        val bottomColor2 = white.toInt()
        // Both ends are white, so a gradient from white at 0 to white at 1 renders as a plain
        // white background.
        val colors2 = listOf(topColor2, bottomColor2)
        val steps2 = listOf(0f, 1f)
        normal_login.setGradientBackground(colors2, steps2)

        val normal_login_text = findViewById<TextView>(R.id.normal_login_text)
        normal_login_text.setTextColor(orange_dark.toInt())

        normal_login.onClick {
            startActivity(Intent(this@ClassiLoginButtonsActivity, ClassiLoginFormActivity::class.java))
        }

        /**
         * Set return button
         */

        val return_button = findViewById<ImageHolder>(R.id.return_button)
        return_button.setIcon("cl_cross",  size = 20, color = orange_dark)

        return_button.onClick {
            finish()
        }

        /**
         * Add facebook callback
         */
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    // Runs once callbackManager has received a successful result from
                    // onActivityResult.
                    override fun onSuccess(loginResult: LoginResult) {
                        AlmaLog.d("Facebook Succes")
                        // Success is recorded under the event name "Connection error" with the
                        // Error type value "facebook success", so successes and failures land in
                        // one event and differ only by that attribute.
                        AlmaLog.event(CustomEvent("Connection error")
                                .putCustomAttribute("Error type", "facebook success"))

                        // Only the Facebook user id and access token string are passed on;
                        // whatever login and navigation follow are done by LoginFunctions.
                        LoginFunctions.performFacebookLogin(this@ClassiLoginButtonsActivity, loginResult.accessToken.userId, loginResult.accessToken.token)
                    }

                    override fun onCancel() {
                        AlmaLog.d("Facebook Cancel")
                    }

                    override fun onError(exception: FacebookException) {
                        val builder = AlertDialog.Builder(this@ClassiLoginButtonsActivity)

                        with(builder)
                        {
                            setTitle(R.string.app_login_error_title)
                            setMessage(exception.message) //specifying a dialog message

                            // Retry repeats the original request with the same three permissions;
                            // its result again flows through callbackManager to this same
                            // callback.
                            setPositiveButton(R.string.app_error_login_retry, {dialogInterface, i ->
                                LoginManager.getInstance().logInWithReadPermissions(this@ClassiLoginButtonsActivity, listOf("email", "public_profile", "user_friends"))
                            })

                            setIcon(android.R.drawable.ic_dialog_alert)

                            show()
                        }

                        AlmaLog.d("Facebook Error")
                        // The exception text is embedded in the attribute value, so each distinct
                        // message becomes a separate Error type value.
                        AlmaLog.event(CustomEvent("Connection error")
                                .putCustomAttribute("Error type", "facebook error: $exception"))
                        AlmaLog.e(exception)
                    }
                });
    }
}
