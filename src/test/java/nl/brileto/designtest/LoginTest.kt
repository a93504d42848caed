/*
 * The tests drive each way into the app through real views and activity starts under Robolectric.
 * Each one launches LoginActivity through Host, using a debug_logintype extra to pick the login
 * screen, clicks its buttons, then follows the started activity to MainActivity and checks the
 * title of its first page. Setup starts the server and clears any held session, so no test
 * inherits a token. Dialog checks go through dialogAfter, which tells a new dialog from the
 * previous one. The Facebook tests hand the SDK's own result intent back rather than opening its
 * sign-in page.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import nl.brileto.designtest.activities.ClassiLoginButtonsActivity
import nl.brileto.designtest.activities.ClassiLoginFormActivity
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.loginfragments.MunicipalityLoginFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

/** Every way in (and out) of the app, as a user takes it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before fun server() {
        Host.startServer()
        // SessionManager is reached through getInstance, so a token left by an earlier test would
        // still be present and would skip the login screen.
        SessionManager.getInstance().forgetSession()
    }
    @After fun stop() { Host.stopServer() }

    /**
     * This is null until MainActivity has an active page with an option page, which is what main()
     * waits for.
     */
    private fun title(main: MainActivity) = main.bigFragmentManager.currentActive?.option_page?.title

    /** Waits for the login to open MainActivity and its first page. */
    private fun main(from: Activity): MainActivity {
        // The login answer arrives on network threads, so the looper runs until the login activity
        // asks to start the next activity.
        assertTrue(Host.idleUntil { shadowOf(from).peekNextStartedActivity() != null })
        val main = Host.follow(from, MainActivity::class.java)
        // The wait is not asserted here; a missing page shows up as a null title in the caller's
        // assertEquals.
        Host.idleUntil { title(main) != null }
        return main
    }

    private fun tap(root: View, text: String) {
        var view: View? = find(root, text)
        // The matched TextView is often just a label, so the loop walks up the parents to the view
        // that holds the click listener; view!! fails if no ancestor has one.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        // The search is depth-first, and the first match in child order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** A finger lifted over the bar's [index]th slot. */
    private fun touchTab(bar: CustomBottomBar, index: Int) {
        // Each tab is taken as an equal integer slice of the bar's width. For example, a 1000 px
        // bar with 4 tabs puts index 1 at 250 * 1 + 5 = 255, which is 5 px inside the slot.
        val x = bar.width / bar.tabs.size * index + 5f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A DOWN and then an UP at the same point, dispatched straight to the bar, make a tap
            // without a touch screen.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5f, 0))
    }

    private fun dialogAfter(old: AlertDialog?): AlertDialog {
        // ProgressDialog is also an AlertDialog, so it is excluded. The identity check against old
        // lets a second dialog with the same message count as new.
        assertTrue(Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== old && it !is ProgressDialog && it.isShowing } })
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * The message is read through the shadow because AlertDialog has no getter for it.
     */
    private fun message(d: AlertDialog) = shadowOf(d).message.toString()

    /** ClassiLoginFragment's login button, then the buttons screen's "normal login". */
    private fun classiForm(): ClassiLoginFormActivity {
        // CLASSI picks the screen whose login button leads to a buttons screen and then to the
        // form.
        val login = Host.launch { putExtra("debug_logintype", "CLASSI") }.get()
        login.findViewById<View>(R.id.login_button).performClick()
        val buttons = Host.follow(login, ClassiLoginButtonsActivity::class.java)
        buttons.findViewById<View>(R.id.normal_login).performClick()
        return Host.follow(buttons, ClassiLoginFormActivity::class.java)
    }

    @Test
    fun passwordLoginOpensTheFirstPageWithTabsAndNavigation() {
        val main = Host.login()
        assertEquals("Home", title(main))
        assertEquals(4, main.findViewById<CustomBottomBar>(R.id.tab_bar).tabs.size)
        assertTrue("Uitloggen" in Host.texts(main.findViewById(R.id.navigation_drawer)))
    }

    @Test
    fun classiLoginFormLogsIn() {
        val form = classiForm()
        // The spaces around the username check that login still succeeds when the name is padded.
        form.findViewById<EditText>(R.id.username).setText(" classi ")
        form.findViewById<EditText>(R.id.password).setText("classi123")
        assertTrue(Host.texts(form.window.decorView).containsAll(listOf("Inloggen", "Wachtwoord vergeten?")))
        form.findViewById<View>(R.id.login_bottom).performClick()
        assertEquals("Home", title(main(form)))
    }

    @Test
    fun guestLoginFromTheFormAndAsTheOnlyScreen() {
        val login = Host.launch().get()
        login.findViewById<View>(R.id.loginAsGuest).performClick()
        assertEquals("Home", title(main(login)))

        // The session is forgotten between the two halves, so the first guest login cannot carry
        // the second launch straight through.
        SessionManager.getInstance().forgetSession()
        val guestOnly = Host.launch { putExtra("debug_logintype", "GUEST") }.get()
        // With GUEST as the only screen, nothing is pressed, and launching alone leads to
        // MainActivity.
        assertEquals("Home", title(main(guestOnly)))
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        val form = classiForm()
        form.findViewById<View>(R.id.forgot_password).performClick()
        // The reset page opens as a page inside MainActivity, not as an activity of its own.
        assertEquals("Wachtwoord vergeten", title(main(form)))
    }

    @Test
    fun storedTokenLogsInAgain() {
        Host.login()
        // No fields are filled, because the token stored by the first login is enough for a new
        // LoginActivity to go on to MainActivity.
        val again = Host.launch().get()
        assertEquals("Home", title(main(again)))
    }

    @Test
    fun refusedTokenOffersRetryAndLogout() {
        // The server does not hand out this token, so it answers with the expired-session message.
        SessionManager.getInstance().updateSession("expired")
        val login = Host.launch().get()
        val first = dialogAfter(null)
        assertTrue(message(first).contains("sessie is verlopen"))

        // The positive button retries with the same token, so the same message comes back in a new
        // dialog.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val second = dialogAfter(first)
        assertTrue(message(second).contains("sessie is verlopen"))

        // The negative button logs out: the token is dropped, no activity is started, and the
        // login form stays visible.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling runs the work posted by the click before the session is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SessionManager.getInstance().hasToken())
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertTrue(login.findViewById<View>(R.id.username).isShown)
    }

    @Test
    fun postalCodeLogin() {
        val login = Host.launch { putExtra("debug_logintype", "MUNICIPALITY") }.get()
        // Only the postal code is filled, because this login screen has no password field.
        login.findViewById<EditText>(R.id.postalCode_field).setText("1234AB")
        login.findViewById<View>(R.id.loginButton).performClick()
        assertEquals("Home", title(main(login)))
    }

    @Test
    fun facebookButtonLogsInWithTheSdksToken() {
        val login = Host.launch { putExtra("debug_logintype", "CLASSI") }.get()
        login.findViewById<View>(R.id.login_button).performClick()
        val buttons = Host.follow(login, ClassiLoginButtonsActivity::class.java)
        assertTrue(Host.texts(buttons.window.decorView).containsAll(listOf("Inloggen", "Inloggen met Facebook", "Inloggen met gebruikersnaam")))
        buttons.findViewById<View>(R.id.login_with_facebook).performClick()
        val sdkLogin = shadowOf(buttons).nextStartedActivity
        assertEquals("com.facebook.FacebookActivity", sdkLogin.component!!.className)
        // The person signs in on Facebook's page: the SDK's login screen answers with a token result.
        val request = sdkLogin.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<android.os.Parcelable>("request")
        // createTokenResult is not public, so it is looked up by name and made accessible;
        // invoke(null, ...) works because it is static.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").declaredMethods.first { it.name == "createTokenResult" }
                .apply { isAccessible = true }.invoke(null, request, fbToken())
        val data = Intent().putExtra("com.facebook.LoginFragment:Result", result as android.os.Parcelable)
        // The result is delivered to the buttons activity as if FacebookActivity had finished, and
        // from there the token goes into the app's own login.
        shadowOf(buttons).receiveResult(sdkLogin, Activity.RESULT_OK, data)
        assertEquals("Home", title(main(buttons)))
    }

    /**
     * The expiry is set far in the future, so the SDK treats the token as valid.
     */
    private fun fbToken() = AccessToken("fb-token", FacebookSdk.getApplicationId(), "100001", listOf("email"), null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(Long.MAX_VALUE / 2), Date(), null)

    @Test
    fun facebookTokenHeldBySdkLogsIn() {
        // The SDK is initialised before setCurrentAccessToken. With a current token, the CLASSI
        // screen logs in without any tap.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        AccessToken.setCurrentAccessToken(fbToken())
        val login = Host.launch { putExtra("debug_logintype", "CLASSI") }.get()
        assertEquals("Home", title(main(login)))
    }

    @Test
    fun debugMenuSetsServerUserTypeAndLoginScreen() {
        val login = Host.launch().get()
        // The popup's views are found by type rather than by id.
        ConfigOverrideLogin(login).showPopup()
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        val url = "http://127.0.0.1:${Host.port}/classi/"
        val edits = mutableListOf<View>().also { collect(menu.window!!.decorView, it) }
        val spinners = edits.filterIsInstance<Spinner>()
        // spinners[1] picks the login screen, and its items follow the order of FragmentTypes.
        // spinners[0] is the user type, where index 1 gives "trainer" according to the assertion
        // below.
        spinners[1].setSelection(LoginActivity.FragmentTypes.MUNICIPALITY.ordinal)
        // The neutral button resets the screen spinner to NORMAL, which the next line checks,
        // before the real choices are made.
        menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick() // Reset: the default login form again
        assertEquals("NORMAL", spinners[1].selectedItem)
        (edits.first { it is EditText } as EditText).setText(url)
        spinners[0].setSelection(1)
        spinners[1].setSelection(LoginActivity.FragmentTypes.MUNICIPALITY.ordinal)
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the applied choices before the static values are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, RestClient.baseUrl)
        assertEquals("trainer", RestClient.userType)
        assertTrue(AppController.is_classi)
        assertTrue(login.fragmentManager.findFragmentById(R.id.login_holder) is MunicipalityLoginFragment)
        // is_classi is static, so it is reset here or it would carry into the next test.
        AppController.is_classi = false
    }

    private fun collect(v: View, into: MutableList<View>) {
        into.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), into)
    }

    @Test
    fun logoutForgetsTheSessionAndShowsTheLoginScreen() {
        val main = Host.login()
        // The drawer's logout entry is found by its text and tapped through its clickable parent.
        tap(main.findViewById(R.id.navigation_drawer), "Uitloggen")
        assertFalse(SessionManager.getInstance().hasToken())
        val login = Host.follow(main, LoginActivity::class.java)
        assertTrue(login.findViewById<View>(R.id.username).isShown)
    }

    @Test
    fun sessionTokenIsStoredAndSentWithTheNextRequests() {
        val main = Host.login()
        val token = SessionManager.getInstance().token!!
        // The token is stored in the default shared preferences under the key "token".
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(main).getString("token", null))
        // The server answers a page only for a known token: the tab's page comes from the next request.
        touchTab(main.findViewById(R.id.tab_bar), 1)
        // Tab index 1 shows the "Berichten" page, and waiting for its title covers the network
        // round trip.
        assertTrue(Host.idleUntil { title(main) == "Berichten" })
    }

    @Test
    fun emptyFieldsAndWrongPasswordShowTheServersMessage() {
        val login = Host.launch().get()
        // Both fields are left empty, and the dialog text is compared exactly.
        login.findViewById<View>(R.id.loginButton).performClick()
        val empty = dialogAfter(null)
        assertEquals("Vul je gebruikersnaam en wachtwoord in", message(empty))

        login.findViewById<EditText>(R.id.username).setText("demo")
        login.findViewById<EditText>(R.id.password).setText("fout")
        login.findViewById<View>(R.id.loginButton).performClick()
        // Passing the empty-fields dialog makes dialogAfter wait for a different dialog, even
        // though it is an AlertDialog of the same kind.
        assertEquals("Onjuiste gebruikersnaam of wachtwoord", message(dialogAfter(empty)))
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun passwordsAreHiddenInTheLog() { // the curl line, the form parameters and JSON, as the app logs them
        // Each of the four logged formats must come out of filterSensitiveData without the
        // password value, and a failing sample is used as the assertion message.
        listOf("--data 'password=geheim&logintype=user'", "Parameters: username:demo, password:geheim",
                "a=1&password=geheim", """{"password":"geheim"}""")
            .forEach { assertFalse(it, AlmaLog.filterSensitiveData(it).contains("geheim")) }
    }
}
