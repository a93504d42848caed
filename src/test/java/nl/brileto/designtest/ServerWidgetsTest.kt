/*
 * Covers widgets that make their own requests to the server. Each test logs in, opens a home
 * section through WidgetsTest.openFromHome, and acts on one widget's view. It then waits with
 * Host.idleUntil for the server's answer to appear in the widget, an AlertDialog, a toast or the
 * page stack. Some tests leave the page and open it again, so the widget is rebuilt from a new
 * response; this proves the server stored the change. swipe stands for a finger dragging a
 * coupon's slider to the end and letting go.
 */
package nl.brileto.designtest

import android.app.AlertDialog
import android.graphics.Rect
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.daprlabs.cardstack.SwipeDeck
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.IsoFields

/** Widgets that talk to the stand-in server themselves. */
@RunWith(RobolectricTestRunner::class)
class ServerWidgetsTest {
    /**
     * A new server for each test, stopped after it.
     */
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun wallItemLikeIsStoredOnTheServer() {
        val main = Host.login()
        val page = WidgetsTest.openFromHome(main, "Lijsten en kaarten")
        val wall = page.items.filterIsInstance<WallItemWidget>().single()
        val card = wall.view as ViewGroup
        // A child's drawing rect, shifted into the card's coordinates, so rects of children nested
        // at different depths can be compared.
        fun box(id: Int) = Rect().also { r -> card.findViewById<View>(id).let { it.getDrawingRect(r); card.offsetDescendantRectToMyCoords(it, r) } }
        assertTrue(box(R.id.imageView).contains(box(R.id.titleLabel))) // the white title and date lie on the picture
        assertTrue(box(R.id.imageView).contains(box(R.id.time_ago)))
        wall.view!!.findViewById<View>(R.id.thumb_up_button).performClick()
        // The condition is never true, so this simply waits the full 1500 while the like request
        // goes out.
        Host.idleUntil(1500) { false }
        // Back to home, then a 600 wait before the section is opened again.
        main.onBackPressed(); Host.idleUntil(600) { false }
        val again = WidgetsTest.openFromHome(main, "Lijsten en kaarten").items.filterIsInstance<WallItemWidget>().single()
        // The rebuilt widget's JSON comes from the server, so it shows the like was stored:
        // active, with a count of 1.
        assertTrue(again.json_object.getBoolean("likes_active"))
        assertEquals(1, again.json_object.getInt("likes_number"))
    }

    @Test
    fun datingLikeOfAMatchShowsTheNotificationDialog() {
        val main = Host.login()
        val dating = WidgetsTest.openFromHome(main, "Dating").items.filterIsInstance<DatingWidget>().single()
        dating.view!!.findViewById<View>(R.id.accept_circle).performClick()
        // Accepting the card sends the like, and the server's answer about a match brings up the
        // dialog.
        assertTrue(Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Match!", shadowOf(dialog).title)
        // The dialog's positive button takes the person to the matches page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.idleUntil { main.bigFragmentManager.currentActive?.link?.url == "v3/view/matches" })
    }

    @Test
    fun adWidgetShowsTheAdServiceAnswer() {
        val main = Host.login()
        val page = WidgetsTest.openFromHome(main, "Winkel en sparen")
        val ad = page.items.filterIsInstance<AdWidget>()[1] // the one whose link names a native placement
        // The text the ad service answered for this placement must appear in the widget's view.
        assertTrue(Host.idleUntil { Host.texts(ad.view!!).contains("Ad 123 / home / 456") })
    }

    @Test
    fun couponAnswersAfterActivationShowWhatTheServerSays() {
        var main = Host.login()
        // Opens the section again on every call, so after the second login below the coupons are
        // new views read from that user's page.
        fun coupons() = WidgetsTest.openFromHome(main, "Winkel en sparen").items.filterIsInstance<CouponWidget>().map { it.view!! }
        // Waits until the latest toast shows exactly this text.
        fun toast(text: String) = Host.idleUntil { ShadowToast.getTextOfLatestToast() == text }
        // Each try moves the looper's clock 100 ms, so the coupon's delayed polls and timers run.
        fun shown(v: View, id: Int) = Host.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); v.findViewById<View>(id).visibility == View.VISIBLE }
        val c = coupons()
        // Coupon 1 goes through three swipes: the first activates it, the second is answered USED,
        // and the third gets the toast for too many uses.
        swipe(c[1]); assertTrue(shown(c[1], R.id.active_segment)) // the active part (code, time left) shows at the first poll
        assertTrue(c[1].findViewById<TextView>(R.id.code).text.startsWith("C2-"))
        assertTrue(Host.texts(c[1]).contains("Code:"))
        swipe(c[1]); assertTrue(shown(c[1], R.id.used_segment)) // the server: USED
        assertTrue(Host.texts(c[1]).contains("Gebruikt"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the active part's clock must not bring it back
        assertEquals(View.GONE, c[1].findViewById<View>(R.id.active_segment).visibility)
        swipe(c[1]); assertTrue(toast("Deze coupon is al te vaak gebruikt"))
        // Coupon 3 is answered as expired.
        swipe(c[3]); assertTrue(toast("Deze deze coupon is verlopen"))
        swipe(c[2]); assertTrue(shown(c[2], R.id.active_segment)) // the last one in stock, taken by demo
        // A second user. Coupon 2's last stock was taken by the first user, so this swipe gets the
        // not-available toast.
        main = Host.login("boer", "koe2024")
        swipe(coupons()[2]); assertTrue(toast("Deze coupon is niet meer beschikbaar"))
    }

    @Test
    fun datingDislikesShowTheNextCardAndTheBatchSkipsWhoWasSeen() {
        val main = Host.login()
        fun deck() = WidgetsTest.openFromHome(main, "Dating").items.filterIsInstance<DatingWidget>().single().view!!
        // The SwipeDeck's last child is the card on top. Its card_name text is returned, or null
        // when the deck is empty.
        fun top(d: View) = d.findViewById<SwipeDeck>(R.id.swipe_deck).let { it.getChildAt(it.childCount - 1)?.findViewById<TextView>(R.id.card_name)?.text }
        // Taps deny, then waits until the named person is on top; the assertion message names the
        // person expected.
        fun dislike(d: View, next: String) { d.findViewById<View>(R.id.deny_circle).performClick(); assertTrue(next, Host.idleUntil { top(d) == next }) }
        var d = deck()
        dislike(d, "Bas")
        dislike(d, "Chantal") // the deck ran out: the batch link brought new people
        dislike(d, "Dirk")
        // Leaving the page and opening it again rebuilds the deck from the page and the server.
        main.onBackPressed(); Host.idleUntil(600) { false }
        d = deck() // Anna and Bas again from the page; the server now also leaves out the disliked Chantal
        dislike(d, "Bas")
        dislike(d, "Dirk")
    }

    @Test
    fun calendarWeekTapsShowTheServersWeek() {
        val main = Host.login()
        val widget = WidgetsTest.openFromHome(main, "Rooster").items.filterIsInstance<ClassiCalendarWidget>().single()
        val cal = widget.view!!
        val pager = cal.findViewById<ViewPager>(R.id.view_pager)
        // The first page is laid out at left 0, so a page's offset from start gives its left edge.
        val start = pager.currentItem // its page is laid out at 0, the others a page width apart
        fun shows(week: Int) = Host.idleUntil {
            // The page on screen is the child whose left equals the offset times its width. For
            // example, one step after start the current item is start + 1, so the child at left =
            // width is taken.
            val page = (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.left == (pager.currentItem - start) * it.width }
            // The expected label is the ISO week number of today moved by the given number of
            // weeks.
            page != null && Host.texts(page).contains("Week " + LocalDate.now().plusWeeks(week.toLong()).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
        }
        assertTrue(shows(0))
        cal.findViewById<View>(R.id.next_week).performClick()
        assertTrue(shows(1))
        // One step forward, and the this_week label reads "Volgende week".
        assertEquals("Volgende week", cal.findViewById<TextView>(R.id.this_week).text)
        // Opens the range selector's list dialog and clicks the first entry whose adapter item
        // equals the title.
        fun pick(title: String) { // from the widget's list of weeks
            cal.findViewById<View>(R.id.range_selector).performClick()
            val list = ShadowAlertDialog.getLatestAlertDialog().listView
            shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it) == title })
        }
        pick("Vorige week")
        assertTrue(shows(-1))
        // The list title for six weeks ahead, as the widget itself writes it. This week has to be
        // fetched before it can show.
        pick(widget.weekToString(6, false)) // a week not loaded yet
        assertTrue(shows(6))
        // Tapping this_week brings the calendar back to offset 0.
        cal.findViewById<View>(R.id.this_week).performClick()
        assertTrue(shows(0))
    }

    @Test
    fun smallAdTapOpensItsLink() {
        val main = Host.login()
        val ad = WidgetsTest.openFromHome(main, "Winkel en sparen").items.filterIsInstance<SmallAdWidget>().single()
        // UI.show hands back the ad's view, and the click goes to it.
        UI.show(main, ad).performClick()
        assertTrue(Host.idleUntil { main.bigFragmentManager.currentActive?.link?.url == "v3/view/item/3" })
    }

    /** The slider's thumb dragged to the right end, as a finger would. */
    private fun swipe(coupon: View) {
        val bar = coupon.findViewById<SeekBar>(R.id.myseek)
        // The progress is raised in steps of 10 up to 100, as a drag would move it. Only then does
        // onStopTrackingTouch report the release the widget acts on.
        for (p in 10..100 step 10) bar.progress = p
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }
}
