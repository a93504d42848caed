package nl.brileto.designtest

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** J15: widgets that talk to the stand-in server themselves. */
@RunWith(RobolectricTestRunner::class)
class ServerWidgetsTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun wallItemLikeIsStoredOnTheServer() {
        val main = Host.login()
        val page = WidgetsTest.openFromHome(main, "Lijsten en kaarten")
        val wall = page.items.filterIsInstance<WallItemWidget>().single()
        wall.view!!.findViewById<View>(R.id.thumb_up_button).performClick()
        Host.idleUntil(1500) { false }
        main.onBackPressed(); Host.idleUntil(600) { false }
        val again = WidgetsTest.openFromHome(main, "Lijsten en kaarten").items.filterIsInstance<WallItemWidget>().single()
        assertTrue(again.json_object.getBoolean("likes_active"))
        assertEquals(1, again.json_object.getInt("likes_number"))
    }

    @Test
    fun datingLikeOfAMatchShowsTheNotificationDialog() {
        val main = Host.login()
        val dating = WidgetsTest.openFromHome(main, "Dating").items.filterIsInstance<DatingWidget>().single()
        dating.view!!.findViewById<View>(R.id.accept_circle).performClick()
        assertTrue(Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Match!", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.idleUntil { main.bigFragmentManager.currentActive?.link?.url == "v3/view/matches" })
    }

    @Test
    fun adWidgetShowsTheAdServiceAnswer() {
        val main = Host.login()
        val page = WidgetsTest.openFromHome(main, "Winkel en sparen")
        val ad = page.items.filterIsInstance<AdWidget>()[1] // the one whose link names a native placement
        assertTrue(Host.idleUntil { Host.texts(ad.view!!).contains("Ad 123 / home / 456") })
    }

    @Test
    fun couponSwipeActivatesItAndShowsTheServersCode() {
        val main = Host.login()
        val coupon = WidgetsTest.openFromHome(main, "Winkel en sparen").items.filterIsInstance<CouponWidget>()[0].view!!
        val bar = coupon.findViewById<SeekBar>(R.id.myseek)
        for (p in 10..100 step 10) bar.progress = p // the thumb dragged to the right, as a finger would
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // The active part (code and time left) shows at the widget's first poll, 100 ms later.
        assertTrue(Host.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); coupon.findViewById<View>(R.id.active_segment).visibility == View.VISIBLE })
        assertTrue(coupon.findViewById<TextView>(R.id.code).text.startsWith("C1-"))
    }
}
