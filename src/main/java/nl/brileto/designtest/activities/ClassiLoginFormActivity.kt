/*
 * Shows the username and password form reached from ClassiLoginButtonsActivity, colored from
 * ClassiLoginFragment. Login can start in two ways: pressing Enter on the password field or
 * tapping login_bottom. Both read the current text of username and password and call
 * LoginFunctions.performLogin with it. The back button only finishes this activity, and the forgot
 * password link opens the reset page through LoginFunctions.loginGuestOnlyApp.
 */
package nl.brileto.designtest.activities

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.utilities.LoginFunctions
import org.jetbrains.anko.onClick

class ClassiLoginFormActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_classi2_login)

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
         * Set back button
         */
        val buttonSettings = CircleButton.SettingsIcon(16f, 40f, "cl_arrow_left", 15f,         background = white, text_color = orange)

        findViewById<CircleButton>(R.id.back_button).setSettings(buttonSettings)

        findViewById<CircleButton>(R.id.back_button).onClick {
            finish()
        }

        /**
         * Set login bottom
         */
        val topColor = orange.toInt()
        val bottomColor = orange_dark.toInt()
        val colors = listOf(topColor, bottomColor)
        val steps = listOf(0f, 1f)

        findViewById<TextView>(R.id.login_bottom).setGradientBackground(colors, steps)

        findViewById<TextView>(R.id.login_bottom).setTextColor(white.toInt())


        /**
         * Login with the text view
         */

        findViewById<EditText>(R.id.password).setOnKeyListener { v, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // Only the ACTION_DOWN of Enter triggers a login, so one press of the key, which
                // sends a down and an up event, calls performLogin once.
                val username = findViewById<EditText>(R.id.username).text.toString()
                val password = findViewById<EditText>(R.id.password).text.toString()
                LoginFunctions.performLogin(this@ClassiLoginFormActivity, username, password)
            }
            // Returning false leaves every key event unconsumed, so the field still gets its
            // normal handling for all keys, Enter included.
            false
        }

        /**
         * Login with the button
         */

        findViewById<TextView>(R.id.login_bottom).onClick {
            // The fields are read at tap time, so an empty form passes two empty strings to
            // performLogin; no check is made here before the call.
            val username = findViewById<EditText>(R.id.username).text.toString()
            val password = findViewById<EditText>(R.id.password).text.toString()
            LoginFunctions.performLogin(this@ClassiLoginFormActivity, username, password)
        }

        /**
         * Set forgot password
         */
        findViewById<TextView>(R.id.forgot_password).setTextColor(orange_dark.toInt())

        findViewById<TextView>(R.id.forgot_password).onClick {
            LoginFunctions.loginGuestOnlyApp(this, "v3/view/resetpassword")
        }


    }

}
