package nl.brileto.designtest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.firebase.iid.FirebaseInstanceId

import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.extensions.getAuthenticationResult
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.LocaleOverrule
import nl.brileto.designtest.utilities.MyFirebaseInstanceIdService

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * The shell around the pages: the page stack in frameholder, the bottom tabs, the popup overlay and
 * the drawer with the navigation page. It is started with the AuthenticationResult of a login, and
 * optionally with "open_link" (from a push), which the first page follows once it is shown.
 */
class MainActivity : AppCompatActivity() {

    val bigFragmentManager = BigFragmentManager(this)
    lateinit var tabManager: CustomBottomBar
    var authenticationResult: AuthenticationResult? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleOverrule.setLocale(this)
        super.onCreate(savedInstanceState)

        val auth = intent.getAuthenticationResult()
        val openLink = intent.getStringExtra("open_link")

        // The login lives only in memory, so a push after a process restart has none: log in
        // again and pass the link on.
        if (auth == null) {
            val login = Intent(this, LoginActivity::class.java)
            login.putExtra("open_link", openLink)
            startActivity(login)
            finish()
            return
        }
        authenticationResult = auth
        if (openLink != null) {
            auth.open_page = Link.applyString(openLink)
        }

        setContentView(R.layout.activity_main)

        tabManager = findViewById(R.id.tab_bar)
        tabManager.setTabCallback({ index, _ -> showTab(index) }, { index, _ -> showTab(index) })
        setTabs(auth)

        findViewById<View>(R.id.popover_holder).setOnClickListener { closePopup() }

        val navigation = auth.navigation
        if (navigation != null) {
            val drawer = findViewById<LightPageFragment>(R.id.navigation_drawer)
            drawer.setLinkCallback { findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers(); it }
            drawer.loadPage(navigation, this)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        // The first page came with the login; the first tab's link is used when it is refreshed.
        showTab(0, auth.page)

        // Warns when Play services are missing; the push token is registered with the server.
        RestClient.checkPlayServices(this)
        FirebaseInstanceId.getInstance().token?.let { MyFirebaseInstanceIdService.storeFcmToken(it) }
    }

    /**
     * Shows the root page of a tab, replacing the whole page stack.
     */
    private fun showTab(index: Int, page: Page? = null) {
        val auth = authenticationResult ?: return
        val pf = PageFragment.newInstance(this)
        val args = Bundle()
        auth.tabs.getOrNull(index)?.let { args.putLink(it.link) }
        if (page != null) {
            args.putPage(page)
        }
        args.putParentNode(auth)
        pf.arguments = args
        // The pages pushed on the previous tab leave the back stack with it.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        bigFragmentManager.replace(pf, BigFragmentManager.Animation.FADE)
        findViewById<LightPageFragment>(R.id.navigation_drawer).attachPageFragment(pf)
    }

    /**
     * Rebuilds the tab bar from the tabs of the AuthenticationResult, in its colours.
     */
    fun setTabs(authenticationResult: AuthenticationResult) {
        tabManager.icon_highlight = authenticationResult.colorWithName(Node.Colors.SelectedIconColor)
        tabManager.icon_lowlight = authenticationResult.colorWithName(Node.Colors.DeselectedIconColor)
        tabManager.background_highlight = authenticationResult.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        tabManager.setColor(authenticationResult.colorWithName(Node.Colors.DeselectedTabForegroundColor), tabManager.background_highlight)
        tabManager.updateButtons(authenticationResult.tabs)
    }

    fun setTabBadge(index: Int, value: String) {
        tabManager.setBadge(index, value)
    }

    fun openPopup() {
        findViewById<View>(R.id.popover_holder).visibility = View.VISIBLE
    }

    fun closePopup() {
        findViewById<View>(R.id.popover_holder).visibility = View.GONE
        // Emptied so the next popup does not show this content while it loads.
        findViewById<LightPageFragment>(R.id.popupfragment).removeAllViews()
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (findViewById<View>(R.id.popover_holder).visibility == View.VISIBLE) {
            closePopup()
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers()
        } else if (!bigFragmentManager.popTop()) {
            // Only the root page is left
            super.onBackPressed()
        }
    }
}
