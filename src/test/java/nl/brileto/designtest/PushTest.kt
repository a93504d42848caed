/*
 * Checks the path from a push data message to what the person sees, under Robolectric. Each push
 * hands the pairs as Intent extras to FirebaseReceiver and reads the posted Notification back from
 * the shadowed NotificationManager. tap replays the notification's saved content intent as a new
 * MainActivity. shows then polls the window's texts while the main looper's clock runs. The link
 * tests call Host.login before push, so a session and a registered token exist when the tapped
 * page loads.
 */
package nl.brileto.designtest

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A push data message becomes a notification whose tap opens its link; the token is registered. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * The server is started before each test and stopped after it, so each test sees a freshly
     * started server.
     */
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    /**
     * A getter, so every read fetches the shadow again and lists every notification posted up to
     * that moment.
     */
    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The push service hands the data message to the app's receiver. */
    private fun push(vararg data: Pair<String, String>): Notification {
        // The extras are plain Strings: "badge" to "3" arrives as the text "3", not a number.
        val intent = Intent()
        data.forEach { intent.putExtra(it.first, it.second) }
        // The service is created and given a single start command, start id 1, just as the push
        // service would deliver one message.
        Robolectric.buildService(FirebaseReceiver::class.java, intent).create().startCommand(0, 1)
        // The match is by title, and the last match wins, so a notification left by an earlier
        // push with the same title is not taken. With no "title" pair the lookup key is null. If
        // nothing matches, last throws NoSuchElementException.
        return notifications.allNotifications.last { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == data.toMap()["title"] }
    }

    /** Taps the notification: the activity its PendingIntent starts, created. */
    private fun tap(n: Notification) = Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()

    /**
     * Each try moves the main looper's clock 500 ms so delayed posts run, then searches every text
     * in the window for the substring.
     */
    private fun shows(main: MainActivity, text: String) = Host.idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Host.texts(main.window.decorView).any { it.contains(text) }
    }

    @Test
    fun aPushShowsANotificationThatOpensItsLink() {
        Host.login()
        // The badge "3" must come out as Notification.number 3, and the message as the
        // notification text.
        val n = push("title" to "Nieuw bericht", "message" to "Lees je pushberichten", "link" to "intern-link:v3/view/push", "badge" to "3")
        assertEquals("Lees je pushberichten", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(3, n.number)
        // The token the app registered after login (GCM_STORE) is on the server's page.
        assertTrue(shows(tap(n), "Push-token geregistreerd op 1 apparaat"))
    }

    @Test
    fun priorityFollowsNotificationAndNotifyPriority() {
        // Each push has its own title, so push picks out its own notification. Without a
        // "notification" key the priority is MAX, with "false" it is MIN, and notify_priority then
        // sets it: -1 gives LOW, while "true" with 0 gives DEFAULT.
        assertEquals(Notification.PRIORITY_MAX, push("title" to "a").priority)
        assertEquals(Notification.PRIORITY_MIN, push("title" to "b", "notification" to "false").priority)
        assertEquals(Notification.PRIORITY_LOW, push("title" to "c", "notification" to "false", "notify_priority" to "-1").priority)
        assertEquals(Notification.PRIORITY_DEFAULT, push("title" to "d", "notification" to "true", "notify_priority" to "0").priority)
        // Badge "0" must give number 0 and not be skipped.
        assertEquals(0, push("title" to "e", "badge" to "0").number)
    }

    @Test
    fun withoutALoginTheTapGoesThroughLoginWhichClearsTheNotifications() {
        Host.login()
        // A new process: the stored session token is kept, the login in memory is not.
        BaseLoginFragment.isLoggedIn = null
        // The push comes after the in-memory login is cleared, so the tap below finds no login.
        val n = push("title" to "Later", "link" to "intern-link:v3/view/push")
        val main = tap(n)
        // With no login, the tapped MainActivity finishes itself at once. Host.follow takes the
        // LoginActivity it started; that login clears every notification and then starts
        // MainActivity, which shows the registered token.
        assertTrue(main.isFinishing)
        val login = Host.follow(main, LoginActivity::class.java)
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(Host.idleUntil { shadowOf(login).peekNextStartedActivity() != null })
        assertTrue(shows(Host.follow(login, MainActivity::class.java), "Push-token geregistreerd"))
    }
}
