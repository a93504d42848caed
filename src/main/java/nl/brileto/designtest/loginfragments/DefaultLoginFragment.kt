package nl.brileto.designtest.loginfragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.longToast
import org.jetbrains.anko.margin
import org.jetbrains.anko.onClick

class DefaultLoginFragment : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        val layout = inflater!!.inflate(R.layout.login_default_layout, null)

        // Keep the content below the status bar
        layout.setPadding(0, getStatusBarHeight(), 0, 0)

        val usernameLabel = layout.findViewById<ImageHolder>(R.id.usernameLabel)
        usernameLabel.setIcon("md-account-circle", 20, Color.GRAY)

        val passwordLabel = layout.findViewById<ImageHolder>(R.id.passwordLabel)
        passwordLabel.setIcon("md-lock", 20, Color.GRAY)

        // Set login button background
        val loginButton = layout.findViewById<FrameLayout>(R.id.loginButton)
        loginButton.setColoredPillButton(baseColor(), baseColor().inverseColor(), 10f)

        val loginFields = layout.findViewById<LinearLayout>(R.id.loginFields)
        loginFields.setGradientBackgroundColor(AppColor(Color.WHITE))

        // Login with a pressed button on the keyboard.
        // selecting key listener
        layout.findViewById<EditText>(R.id.password).setOnKeyListener { v, keyCode, event ->
            //If the keyevent was the "enter" button
            when {
                // Only ACTION_DOWN triggers a login, so one Enter press logs in once and not again
                // on ACTION_UP.
                keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN -> {
                    var username = layout.findViewById<EditText>(R.id.username).text.toString()
                    var password = layout.findViewById<EditText>(R.id.password).text.toString()
                    performLogin(username, password)
                    false//This is the result of onKey functions. "True" consumes the event. False passes the event to the OS.
                }

                else -> false
            }
        }

        // Login with default app credentials.
        layout.findViewById<FrameLayout>(R.id.loginButton).onClick {
            var username = layout.findViewById<EditText>(R.id.username).text.toString()
            var password = layout.findViewById<EditText>(R.id.password).text.toString()
            performLogin(username, password)

        }

        // Use given color to determine contrast text color in button
        val loginButtonText = layout.findViewById<TextView>(R.id.loginButtonText)
        loginButtonText.setTextColor(contrastColor().toInt())

        // Setup login as guest action
        val guestButton = layout.findViewById<LinearLayout>(R.id.loginAsGuest)
        guestButton.setRipple(AppColor("#292929"), AppColor(Color.GRAY))
        guestButton.setOnClickListener { loginGuestOnlyApp() }

        // The typeface is set in code and the transformation keeps the typed characters masked.
        val etPass = layout.findViewById<EditText>(R.id.password)
        etPass.setTypeface(Typeface.DEFAULT)
        etPass.transformationMethod = PasswordTransformationMethod()

        if (AppController.is_classi) {

            // This cast assumes the parent of top_image is a LinearLayout; any other parent throws
            // ClassCastException. Setting margin to 0 clears all four sides, and reassigning
            // layoutParams applies the change.
            val laypar = layout.findViewById<RelativeLayout>(R.id.top_image).layoutParams as LinearLayout.LayoutParams
            laypar.margin = 0
            layout.findViewById<RelativeLayout>(R.id.top_image).layoutParams = laypar


        }

        // Any debug tooling will be called here
        debugTooling(layout)
        // At this point any auto-login methods will be called
        performAutoLogin()
        return layout
    }

    /**
     * The raw field text is sent as is. Empty strings are not checked here.
     */
    fun performLogin(username: String, password: String) {
        RestClient.getDefaultConnection().loginWithCredentials(username, password, defaultRestResponseCallback(R.string.app_login_busy_normal))
    }

    /**
     * Resource presets are written first so that the debug_user and debug_pass intent extras can
     * override them.
     */
    private fun debugTooling(layout: View) {
        // preset credentials from resource string options
        getString(R.string.login_preset_user)?.apply {
            layout.findViewById<EditText>(R.id.username).setText(R.string.login_preset_user)
        }
        getString(R.string.login_preset_pass)?.apply {
            layout.findViewById<EditText>(R.id.password).setText(R.string.login_preset_pass)
        }
        // preset credentials from intent instead
        if (intent.hasExtra("debug_user"))
            layout.findViewById<EditText>(R.id.username).setText(intent.getStringExtra("debug_user"))
        if (intent.hasExtra("debug_pass"))
            layout.findViewById<EditText>(R.id.password).setText(intent.getStringExtra("debug_pass"))
        // intent controlled autologin
        if (intent.hasExtra("debug_autologin")) {
            // clean session before anything
            SessionManager.getInstance().forgetSession()
            // option set by type
            when (intent.getStringExtra("debug_autologin")) {
                "user" -> layout.findViewById<FrameLayout>(R.id.loginButton).callOnClick()
                "guest" -> layout.findViewById<LinearLayout>(R.id.loginAsGuest).callOnClick()
                "disable" -> {
                } // do nothing
                else -> loginActivity?.longToast("Unknown Login type " + intent.getStringExtra("debug_autologin"))
            }
        }
    }


}
