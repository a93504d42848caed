package nl.brileto.designtest.loginfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import nl.brileto.designtest.SessionManager
import org.jetbrains.anko.longToast

class GuestLoginFragment : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        // This fragment has no form, so an empty LinearLayout stands in as its view. It uses
        // loginActivity and falls back to activity when that is null.
        val layout: View = LinearLayout(this.loginActivity ?: this.activity)
        // Put any future debug tooling calls here
        debugTooling()
        // At this point any auto-login methods will be called
        if (intent.getStringExtra("debug_autologin") != "guest") performAutoLogin()
        return layout
    }

    /**
     * A stored token resumes that session. Otherwise the app logs in as a guest.
     */
    override fun performAutoLogin() {
        if (SessionManager.getInstance().hasToken()) {
            performLoginWithSessionToken()
        } else {
            loginGuestOnlyApp()
        }
    }

    private fun debugTooling() {
        // intent controlled autologin
        if (intent.hasExtra("debug_autologin")) {
            // clean session before anything
            SessionManager.getInstance().forgetSession()
            // option set by type
            when (intent.getStringExtra("debug_autologin")) {
                "guest" -> performAutoLogin()
                "disable" -> {
                } // do nothing
                else -> loginActivity?.longToast("Unknown Login type " + intent.getStringExtra("debug_autologin"))
            }
        }
    }

}
