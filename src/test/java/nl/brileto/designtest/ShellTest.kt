/*
 * Tests MainActivity's shell: the page stack and back handling, bottom tabs and badges, header,
 * drawer, popups, in-page tabs, refresh and a start link. top is the active page fragment, and
 * depth is the support back stack count, with 0 meaning only the root page. idle moves the main
 * looper's clock, and waitFor polls while both the clock and real time run. open gives a Link
 * straight to the top page, and tap clicks the nearest clickable parent of an exact text. Both
 * first sleep 410 ms, to stay past the page's limit of one intern-link per 400 ms.
 */
package nl.brileto.designtest

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.shehabic.droppy.views.DroppyMenuPopupView
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.WidgetGroup
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The shell around the pages (MainActivity): page stack, bottom tabs, header and drawer, popup, in-page tabs. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * A new server for each test, stopped after it.
     */
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    /**
     * Throws NullPointerException when no page is active.
     */
    private fun top(main: MainActivity) = main.bigFragmentManager.currentActive!!
    private fun depth(main: MainActivity) = main.supportFragmentManager.backStackEntryCount
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the looper's clock run (delayed posts) while the server answers. */
    private fun waitFor(tries: Int = 300, done: () -> Boolean): Boolean {
        // Each try moves the looper's clock 50 ms, checks the condition, then sleeps 20 ms of real
        // time so server answers can arrive. With the default of 300 tries that is 15 s of looper
        // time. One last check follows the loop.
        repeat(tries) { idle(50); if (done()) return true; Thread.sleep(20) }
        return done()
    }

    /**
     * The assertion message names the page title that was expected.
     */
    private fun shows(main: MainActivity, title: String) =
        assertTrue("page $title", waitFor { top(main).option_page?.title == title })

    private fun texts(main: MainActivity, id: Int) = Host.texts(main.findViewById(id))

    /** The page's own entry point for a link, as a widget without a view of its own uses it. */
    private fun open(main: MainActivity, link: Link) {
        Thread.sleep(410) // a page takes one intern-link per 400 ms
        top(main).widgetRequestsNavigationToLinkWithoutWidget(link)
        idle()
    }

    /**
     * The text is turned into a Link by Link.applyString.
     */
    private fun open(main: MainActivity, url: String) = open(main, Link.applyString(url))

    /** Taps what shows [text] (in [root], else in the top page, scrolling its list to it). */
    private fun tap(main: MainActivity, text: String, root: View? = null) {
        Thread.sleep(410)
        // Waits up to 40 tries for the text to appear before searching in earnest.
        waitFor(40) { find(root ?: top(main).view!!, text) != null }
        var view = find(root ?: top(main).view!!, text)
        val list = top(main).view!!.findViewById<RecyclerView>(R.id.my_recycler_view)
        var i = 0
        // Only when no root was given: the list is scrolled one position at a time, so the
        // RecyclerView binds rows not yet shown, until the text is found or the list ends. Text in
        // row 12 is found after about 13 scrolls.
        while (view == null && root == null && i < list.adapter!!.itemCount) { list.scrollToPosition(i++); idle(); view = find(top(main).view!!, text) }
        // Climbs from the TextView to the first parent with a click listener. If none has one,
        // view becomes null and the !! below throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    /**
     * The view, then all its descendants depth first, so find returns the first match in that
     * order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The screen draws a frame: drawer slides move on in computeScroll. */
    private fun frame(main: MainActivity) = main.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))

    /**
     * Only an exact, whole-text match counts.
     */
    private fun find(view: View, text: String) = views(view).firstOrNull { it is TextView && it.text.toString() == text }

    /** The colour painted behind [view]: its own background, else the nearest one around it. */
    private fun behind(view: View): Int = (view.background as? ColorDrawable)?.color ?: behind(view.parent as View)

    @Test
    fun pageStackPushBackForwardAndNewStack() {
        val main = Host.login()
        // A link opened from the root page puts one entry on the back stack.
        open(main, "intern-link:v3/view/links"); shows(main, "Alle links")
        val links = top(main)
        assertEquals(1, depth(main))
        tap(main, "Open pagina (intern-link)"); shows(main, "Basis en knoppen")
        assertEquals(2, depth(main))
        main.onBackPressed(); idle()
        // Back returns to the very same fragment object.
        assertSame(links, top(main)); assertEquals(1, depth(main))

        tap(main, "Van onderen (transition bottom)"); shows(main, "Van onderen")
        // This transition begins a new stack, so the page is marked is_new_stack.
        assertTrue(top(main).is_new_stack)
        tap(main, "Nog een pagina"); shows(main, "Berichten")
        open(main, "intern-action:stack-close") // pops up to and with the page that began the new stack
        assertSame(links, top(main)); assertEquals(1, depth(main))

        // intern-forward replaces the content in place: the same fragment now shows "Berichten",
        // and the depth stays 1.
        tap(main, "Vervang deze pagina (intern-forward)"); shows(main, "Berichten")
        assertSame(links, top(main)); assertEquals(1, depth(main))
        open(main, "intern-action:back")
        // Back from depth 1 leaves only the root, showing Home.
        assertEquals(0, depth(main)); assertEquals("Home", top(main).option_page?.title)
    }

    @Test
    fun stackCloseWithoutNewStackSlowBackAndBackAtTheRoot() {
        val main = Host.login()
        val home = top(main)
        open(main, "intern-link:v3/view/links"); shows(main, "Alle links")
        open(main, "intern-link:v3/view/widgets-basic"); shows(main, "Basis en knoppen")
        // With no page that began a new stack, stack-close pops everything down to the root.
        open(main, "intern-action:stack-close")
        assertSame(home, top(main)); assertEquals(0, depth(main))

        open(main, "intern-link:v3/view/links"); shows(main, "Alle links")
        // slow-back pops with a delay: after 700 ms of looper time the page is still there, and by
        // 900 ms it is gone.
        open(main, "intern-action:slow-back")
        idle(700)
        assertEquals(1, depth(main))
        idle(200)
        assertEquals(0, depth(main)); assertSame(home, top(main))

        main.onBackPressed() // the root page is never popped: the shell closes
        assertTrue(main.isFinishing); assertSame(home, top(main))
    }

    @Test
    fun bottomTabsRootPagesAndBadges() {
        val main = Host.login()
        val bar = main.tabManager
        assertEquals(4, bar.tabs.size)
        // The home badge comes after its page loads, so it is awaited; tab 1's badge is already
        // there from the login.
        assertTrue(waitFor { bar.tabs[0].tab.badge == "3" }) // the home page's badge, on its own tab
        assertEquals("3", bar.tabs[1].tab.badge) // from the login result

        open(main, "intern-link:v3/view/links"); shows(main, "Alle links")
        // intern-tab switches to tab 2 and drops the pushed page, so depth goes back to 0.
        open(main, "intern-tab:2"); shows(main, "Artikelen")
        assertEquals(2, bar.getCurrentTabIndex()); assertEquals(0, depth(main))

        // Released at 1.5/4 of the bar's width, the middle of the second of four tabs. With a
        // width of 400 that is x = 150, which selects index 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width * 1.5f / 4, 5f, 0))
        shows(main, "Berichten"); assertEquals(1, bar.getCurrentTabIndex())
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width + 40f, 5f, 0)) // released past the edge
        shows(main, "Profiel"); assertEquals(3, bar.getCurrentTabIndex())

        // The badge 5 shows in the first TextView inside the tab's badge_view; a badge of 0 then
        // clears it to empty text.
        open(main, Link(JSONObject("""{"url":"intern-update-tab-badge:1","badge":5}""")))
        assertEquals("5", ((bar.tabs[1].badge_view as ViewGroup).getChildAt(0) as TextView).text.toString())
        open(main, Link(JSONObject("""{"url":"intern-update-tab-badge:1","badge":0}""")))
        assertEquals("", bar.tabs[1].tab.badge)
    }

    @Test
    fun newTabsFromAResponseKeepTheChosenTabAndPage() {
        val main = Host.login()
        open(main, "intern-tab:3"); shows(main, "Profiel")
        val profile = top(main)
        // Turning the extra tab on and saving makes the server's response bring five tabs.
        tap(main, "Extra tab tonen")
        tap(main, "Instellingen opslaan")
        assertTrue(waitFor { main.tabManager.tabs.size == 5 })
        // The bar is rebuilt, but tab 3 and the very same profile fragment stay chosen.
        assertEquals(3, main.tabManager.getCurrentTabIndex()); assertSame(profile, top(main))
    }

    @Test
    fun headerTitleButtonsFloatingButtonAndBackArrow() {
        val main = Host.login()
        var page = top(main).view!!
        val big = page.findViewById<TextView>(R.id.header_big_title)
        assertEquals("Home", big.text.toString())
        assertNotEquals(behind(big), big.currentTextColor) // the big title shows on what is painted behind it
        assertEquals(View.GONE, page.findViewById<View>(R.id.header_title).visibility)
        // The home header has exactly one button on the right.
        assertEquals(1, page.findViewById<ViewGroup>(R.id.header_right_top_holder).childCount)
        // The root page shows no back arrow.
        assertEquals(View.GONE, page.findViewById<View>(R.id.header_back_img_holder).visibility)

        // The floating button pushes "Formulieren". A pushed page shows its title in header_title,
        // and its back arrow pops it.
        main.findViewById<View>(R.id.bottom_float_button_home).performClick(); shows(main, "Formulieren")
        page = top(main).view!!
        assertEquals("Formulieren", page.findViewById<TextView>(R.id.header_title).text.toString())
        page.findViewById<View>(R.id.header_back_img_holder).performClick(); idle()
        assertEquals(0, depth(main))
    }

    @Test
    fun menuButtonOpensTheDrawerWithTheNavigationPage() {
        val main = Host.login("classi", "classi123")
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // For this user the back_img holder on the root page opens the drawer. A frame is drawn on
        // each try so the slide goes on.
        top(main).view!!.findViewById<View>(R.id.header_back_img_holder).performClick()
        assertTrue(waitFor { frame(main); drawer.isDrawerOpen(GravityCompat.START) })
        assertTrue(waitFor { texts(main, R.id.navigation_drawer).contains("Alle links") })
        // The tap is limited to the drawer's views. Choosing the link opens the page and slides
        // the drawer shut.
        tap(main, "Alle links", main.findViewById(R.id.navigation_drawer)); shows(main, "Alle links")
        assertTrue(waitFor { frame(main); !drawer.isDrawerVisible(GravityCompat.START) })
    }

    @Test
    fun popupFetchedInlineAndFromAPage() {
        val main = Host.login()
        val holder = main.findViewById<View>(R.id.popover_holder)
        // The popup's page is fetched from the server; holder turns visible once it shows.
        open(main, "intern-popup:v3/view/popup")
        assertTrue(waitFor { texts(main, R.id.popupfragment).contains("Naar berichten") })
        assertEquals(View.VISIBLE, holder.visibility)
        assertTrue(texts(main, R.id.popupfragment_head).contains("Popup van de server"))
        // Sluiten in the popup's bottom bar hides the holder again.
        tap(main, "Sluiten", main.findViewById(R.id.popupfragment_bottom))
        assertEquals(View.GONE, holder.visibility)

        // This time the page comes inline in the link's JSON, and its one button's link closes the
        // popup.
        open(main, Link(JSONObject("""{"url":"intern-popup:inline","content":{"status":1,"page":{"title":"Inline","groups":[{"name":"In",
            "widgets":[{"widget-type":"button_widget","name":"Dicht","link":"intern-action:popup-close"}]}]}}}""")))
        assertTrue(waitFor { texts(main, R.id.popupfragment).contains("Dicht") })
        tap(main, "Dicht", main.findViewById(R.id.popupfragment))
        assertEquals(View.GONE, holder.visibility)

        // This page opens its popup by itself when loaded.
        open(main, "intern-link:v3/view/autopopup")
        assertTrue(waitFor { holder.visibility == View.VISIBLE && texts(main, R.id.popupfragment).contains("Naar berichten") })
        tap(main, "Naar berichten", main.findViewById(R.id.popupfragment)) // a link inside closes the popup first
        shows(main, "Berichten"); assertEquals(View.GONE, holder.visibility)
    }

    @Test
    fun widgetPopupOfNavigationItemsIsADropdown() {
        val main = Host.login()
        open(main, "intern-link:v3/view/widgets-classi"); shows(main, "Classi")
        val list = top(main).view!!.findViewById<RecyclerView>(R.id.my_recycler_view)
        // Scrolls to the large heading so its row, with its float buttons, is bound.
        list.scrollToPosition(top(main).items.indexOfFirst { it is ClassiHeadingLargeWidget }); idle()
        val buttons = top(main).view!!.findViewById<ViewGroup>(R.id.float_buttons)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.last { it.hasOnClickListeners() }.performClick() // the row lists its buttons last to first; idle()
        // The dropdown is a DroppyMenuPopupView in the window's tree, while popover_holder stays
        // hidden: it is not the page popup.
        val dropdown = views(main.window.decorView).first { it is DroppyMenuPopupView }
        assertEquals(View.GONE, main.findViewById<View>(R.id.popover_holder).visibility)
        tap(main, "Profiel", dropdown); shows(main, "Profiel")
    }

    @Test
    fun inPageTabsTabGroupsAndScrolling() {
        val main = Host.login()
        open(main, "intern-link:v3/view/pagetabs")
        val pf = top(main)
        // The page shows its first tab's sub_page, and the TabLayout lists two tabs.
        assertTrue(waitFor { pf.sub_page?.title == "Eerste tab" })
        val tabs = pf.view!!.findViewById<TabLayout>(R.id.tabs)
        assertEquals(View.VISIBLE, tabs.visibility); assertEquals(2, tabs.tabCount)
        // The tab text colour differs from what is painted behind the first tab.
        assertNotEquals(behind(tabs.getTabAt(0)!!.view), tabs.tabTextColors!!.defaultColor) // "Eerste" and "Tweede" show
        // A lambda, so each call reads the page's current groups.
        val groups = { pf.items.filterIsInstance<WidgetGroup>().map { it.name } }
        assertTrue(waitFor { groups().containsAll(listOf("Kies", "Groep 0")) })

        // opentab_1 swaps the tab's groups: "Groep 1" replaces "Groep 0", and "Kies" stays.
        open(main, "intern-action:opentab_1")
        assertTrue(waitFor { groups().containsAll(listOf("Kies", "Groep 1")) })
        assertFalse(groups().contains("Groep 0"))

        val layout = pf.view!!.findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager as LinearLayoutManager
        // Jumping to the group "Onderaan" scrolls down; scroll-to-top brings the first visible row
        // back to 0.
        open(main, "intern-action:gotogroup_Onderaan")
        assertTrue(waitFor { layout.findFirstVisibleItemPosition() > 0 })
        open(main, "intern-action:scroll-to-top")
        assertTrue(waitFor { layout.findFirstVisibleItemPosition() == 0 })

        // An intern-pagetab link from inside the page switches the sub_page too.
        tap(main, "Naar tweede tab (intern-pagetab)")
        assertTrue(waitFor { pf.sub_page?.title == "Tweede tab" })
        // Selecting tab 0 in the TabLayout switches the sub_page back to the first tab.
        tabs.getTabAt(0)!!.select() // a person taps the first tab
        assertTrue(waitFor { pf.sub_page?.title == "Eerste tab" })
    }

    @Test
    fun refreshPullToRefreshAndUpdatePrompt() {
        val main = Host.login()
        open(main, "intern-link:v3/view/links"); shows(main, "Alle links")
        val pf = top(main)
        val first = pf.option_page
        // Ververs reloads the page: option_page becomes a new object, so it is compared by
        // identity.
        tap(main, "Ververs")
        assertTrue(waitFor { pf.option_page !== first })

        val swipe = pf.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // Pull-to-refresh is enabled on this page; the refresh below gives it yet another
        // option_page.
        assertTrue(swipe.isEnabled)
        val second = pf.option_page
        // The person's pull ends in the layout's refresh listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(waitFor { pf.option_page !== second })

        // The update action shows a dialog, and its positive button starts an activity for the
        // store address.
        open(main, "intern-action:update")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("market://details?id=nl.brileto.landbouwkring", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun openLinkFromTheStartExtrasOpensAfterTheFirstPage() {
        // The start extra is opened after the home page: it sits at depth 1, and back returns to
        // Home.
        val main = Host.login(extras = { putExtra("open_link", "intern-link:v3/view/links") })
        shows(main, "Alle links")
        assertEquals(1, depth(main))
        main.onBackPressed(); idle()
        assertEquals("Home", top(main).option_page?.title)
    }
}
