/*
 * Hosts the login screen: onCreate applies optional debug intent extras and sets up the
 * background, then either shows the config popup or installs one login fragment. That fragment is
 * chosen from string resources or a debug extra, and applyLoginFragment swaps it into login_holder
 * and remembers it. generateBackground greys and fades the background image and records it as the
 * view setBottomMargin adjusts. onResume and onWindowFocusChanged rerun that background setup.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.facebook.FacebookSdk

import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.loginfragments.DefaultLoginFragment
import nl.brileto.designtest.loginfragments.GuestLoginFragment
import nl.brileto.designtest.loginfragments.MunicipalityLoginFragment
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import nl.brileto.designtest.utilities.LocaleOverrule

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class LoginActivity : Activity() {

    /**
     * Set by generateBackground to the background image view; stays null until then, so
     * setBottomMargin does nothing before the first background setup.
     */
    private var bottomMarginView: View? = null
    /**
     * The fragment last committed by applyLoginFragment; onResume hands it this activity again.
     */
    private var currentFragment: BaseLoginFragment? = null

    /**
     * Constant names must match the debug_logintype extra exactly, since getDefaultFragmentType
     * looks them up with valueOf.
     */
    enum class FragmentTypes {
        GUEST,
        CLASSI,
        MUNICIPALITY,
        NORMAL
    }

    /**
     * Wraps the base context so the Calligraphy library can apply its custom fonts to inflated
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate and layout inflation, so any locale it sets is in place
        // when resources are first read.
        LocaleOverrule.setLocale(this)

        // Only a debuggable install takes the debug extras; other apps can start this activity.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            listOf("debug_url", "debug_usertype", "debug_token", "debug_user", "debug_pass", "debug_autologin").forEach { intent.removeExtra(it) }
        }

        // The debug extras are read only after the removal above, so on a non-debuggable build
        // none of these branches run.
        if (intent.hasExtra("debug_url")) {
            RestClient.setBaseUrl(intent.getStringExtra("debug_url"))
        }

        if (intent.hasExtra("debug_usertype")) {
            RestClient.userType = intent.getStringExtra("debug_usertype")
        }

        if (intent.hasExtra("debug_token")) {
            SessionManager.getInstance().updateSession(intent.getStringExtra("debug_token"))
        }

        FirebaseReceiver.removePushMessages(applicationContext)

        FacebookSdk.sdkInitialize(applicationContext)

        super.onCreate(savedInstanceState)

        val layout = inflate(R.layout.login_container)
        setContentView(layout)

        val bgView: TextureView? = layout.findViewById(R.id.backgroundView)
        val bgViewImg: ImageView? = layout.findViewById(R.id.backgroundViewImage)

        generateBackground(bgViewImg, bgView)

        //Check if the config popup is needed
        val configPopup = ConfigOverrideLogin(this)

        // While the popup is shown no fragment is added here; on recreation (savedInstanceState
        // not null) the fragment manager restores the earlier fragment, so none is added twice.
        if (configPopup.popupEnabled()) {
            configPopup.showPopup()
        } else if (savedInstanceState == null) {
            applyLoginFragment(getDefaultFragmentType(), intent)
        }
    }

    /**
     * A debug_logintype extra wins, then hide_login_screen "true" gives GUEST, login_screen
     * "facebook" gives CLASSI and "gemeente" gives MUNICIPALITY, anything else NORMAL; an extra
     * naming no constant makes valueOf throw IllegalArgumentException.
     */
    fun getDefaultFragmentType(): FragmentTypes {

        return if (intent.hasExtra("debug_logintype")) {
            FragmentTypes.valueOf(intent.getStringExtra("debug_logintype"))
        } else if (getString(R.string.hide_login_screen) == "true") {
            FragmentTypes.GUEST
        } else if (getString(R.string.login_screen) == "facebook") {
            FragmentTypes.CLASSI
        } else if (getString(R.string.login_screen) == "gemeente") {
            FragmentTypes.MUNICIPALITY
        } else FragmentTypes.NORMAL
    }

    fun applyLoginFragment(logintype: FragmentTypes, intentOverride: Intent?) {
        // A null override falls back to the intent that started the activity.
        val intent = intentOverride ?: this.intent
        val fragment: BaseLoginFragment = when (logintype) {
            FragmentTypes.CLASSI -> ClassiLoginFragment()
            FragmentTypes.NORMAL -> DefaultLoginFragment()
            FragmentTypes.MUNICIPALITY -> MunicipalityLoginFragment()
            FragmentTypes.GUEST -> GuestLoginFragment()
        }

        fragment.loginActivity = this
        fragment.intent = intent
        fragment.fragmentType = logintype

        // No transaction on a finishing activity; commitAllowingStateLoss lets the swap go through
        // even after state was saved, though such a swap is not part of the saved state.
        if (!isFinishing) {
            val ft = fragmentManager.beginTransaction()
            ft.replace(R.id.login_holder, fragment)
            currentFragment = fragment
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Only takes effect when the background view's params are RelativeLayout params; reassigning
     * layoutParams requests a new layout pass.
     */
    fun setBottomMargin(h: Int) {
        val params = bottomMarginView?.layoutParams
        if (params is RelativeLayout.LayoutParams) {
            params.bottomMargin = h
            bottomMarginView?.layoutParams = params
        }
    }

    /**
     * A login_opacity of "0" leaves the image's colors and alpha as they are; any other value
     * turns it greyscale and fades it.
     */
    private fun generateBackground(backgroundViewImage: ImageView?, bgView: TextureView?) {
        if (getString(R.string.login_opacity) != "0") {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            backgroundViewImage?.colorFilter = filter

            var opacityI = 0
            try {
                opacityI = getString(R.string.login_opacity).toInt()
            } catch (e: NumberFormatException) {
                //Incorrect Int found
            }

            // Opacity is a percentage: "30" gives alpha (100 - 30) / 100 = 0.7, while a non-number
            // keeps 0 and gives full alpha 1.0.
            backgroundViewImage?.alpha = (100 - opacityI) / 100f
        }
        backgroundViewImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.background))
        backgroundViewImage?.visibility = View.VISIBLE
        // Only the static image is shown; the TextureView is hidden.
        bgView?.visibility = View.GONE
        bottomMarginView = backgroundViewImage

    }

    /**
     * Reruns the background setup on each focus change, but only when both background views and
     * dots_view are found in the window.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val rootView = this.window?.decorView?.rootView
        val bgView = rootView?.findViewById<TextureView>(R.id.backgroundView)
        val bgViewImg = rootView?.findViewById<ImageView>(R.id.backgroundViewImage)
        val dotsRootView = rootView?.findViewById<RelativeLayout>(R.id.dots_view)
        if (bgView != null && bgViewImg != null && dotsRootView != null) {
            generateBackground(bgViewImg, bgView)
        }
    }

    override fun onResume() {
        super.onResume()
        val rootView = this.window?.decorView?.rootView
        val bgView = rootView?.findViewById<TextureView>(R.id.backgroundView)
        val bgViewImg = rootView?.findViewById<ImageView>(R.id.backgroundViewImage)
        val dotsRootView = rootView?.findViewById<RelativeLayout>(R.id.dots_view)
        if (bgView != null && bgViewImg != null && dotsRootView != null) {
            generateBackground(bgViewImg, bgView)
        }
        // Re-links the current fragment to this activity instance after resuming.
        currentFragment?.loginActivity = this
        System.out.println("Screen load done")
    }
}
