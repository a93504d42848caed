package nl.brileto.designtest.loginfragments

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.longToast
import org.jetbrains.anko.onClick

class MunicipalityLoginFragment : BaseLoginFragment() {


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        val layout = inflater!!.inflate(R.layout.login_municipality_layout, null)

        // Set icon for the postal code field
        val usernameLabel = layout.findViewById<ImageHolder>(R.id.postalCode_label)
        usernameLabel.setIcon("md-place", 20, Color.GRAY)

        // Set login button background
        val loginButton = layout.findViewById<Button>(R.id.loginButton)
        loginButton.setColoredPillButton(baseColor(), baseColor().inverseColor(), 10f)

        // Set login field background
        val loginFields = layout.findViewById<LinearLayout>(R.id.loginFields)
        loginFields.setGradientBackgroundColor(AppColor(Color.WHITE))

        // Login with the entered postal code on a keyboard press.
        layout.findViewById<EditText>(R.id.postalCode_field).setOnKeyListener { _, keyCode, event ->
            //If the keyevent was the "enter" button
            when {
                // Acting only on ACTION_DOWN avoids a second login on key release. Returning false
                // lets the event continue.
                keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN -> {
                    var postalCode = layout.findViewById<EditText>(R.id.postalCode_field).text.toString()
                    loginMunicipality(postalCode)
                    false//This is the result of onKey functions. "True" consumes the event. False passes the event to the OS.
                }

                else -> false
            }
        }

        // Login with the entered postal code.
        layout.findViewById<Button>(R.id.loginButton).onClick {
            var postalCode = layout.findViewById<EditText>(R.id.postalCode_field).text.toString()
            loginMunicipality(postalCode)
        }


        // Any debug tooling will be called here
        debugTooling(layout)
        // At this point any auto-login methods will be called
        performAutoLogin()
        return layout
    }

    /**
     * The postal code field takes the username presets: login_preset_user first, then the
     * debug_user extra overrides it.
     */
    private fun debugTooling(layout: View) {
        // preset credentials from resource string options
        getString(R.string.login_preset_user)?.apply {
            layout.findViewById<EditText>(R.id.postalCode_field).setText(R.string.login_preset_user)
        }
        // preset credentials from intent instead
        if (intent.hasExtra("debug_user"))
            layout.findViewById<EditText>(R.id.postalCode_field).setText(intent.getStringExtra("debug_user"))
        // intent controlled autologin
        if (intent.hasExtra("debug_autologin")) {
            // clean session before anything
            SessionManager.getInstance().forgetSession()
            // option set by type
            when (intent.getStringExtra("debug_autologin")) {
                "municipality" -> layout.findViewById<Button>(R.id.loginButton).callOnClick()
                "disable" -> {
                } // do nothing
                else -> loginActivity?.longToast("Unknown Login type " + intent.getStringExtra("debug_autologin"))
            }
        }
    }

    /**
     * The postal code text is passed unchanged, with no trimming or format check. It may be empty.
     */
    fun loginMunicipality(postalCode: String) {
        RestClient.getDefaultConnection().loginWithGemeente(postalCode, defaultRestResponseCallback(R.string.app_login_busy_normal))
    }

}
