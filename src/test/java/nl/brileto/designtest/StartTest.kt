/*
 * Checks start-up: the application is AppController, the REST base URL equals the server_url
 * resource, and the launched activity's default login fragment holds both text fields with the
 * four form views inside the window. Host starts a server before the test and stops it after.
 */
package nl.brileto.designtest

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import nl.brileto.designtest.loginfragments.DefaultLoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Android creates AppController, then the launcher LoginActivity with the default form. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun appStartsOnTheUsernamePasswordForm() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppController)
        assertNotNull(AppController.instance)
        assertEquals(app.getString(R.string.server_url), RestClient.getBaseUrl())

        val activity = Host.launch().get()
        val fragment = activity.fragmentManager.findFragmentById(R.id.login_holder)
        assertTrue(fragment is DefaultLoginFragment)
        assertNotNull(activity.findViewById<EditText>(R.id.username))
        assertNotNull(activity.findViewById<EditText>(R.id.password))

        // The form lies on the screen, above the background (the screen once showed only that).
        val screen = Rect(0, 0, activity.window.decorView.width, activity.window.decorView.height)
        for (id in listOf(R.id.username, R.id.password, R.id.loginButton, R.id.loginAsGuest)) {
            val r = Rect()
            // getGlobalVisibleRect returns false when no part of the view is visible, so each view
            // must be at least partly visible and also lie wholly inside the decor view's bounds.
            assertTrue(activity.findViewById<View>(id).getGlobalVisibleRect(r) && screen.contains(r))
        }
    }
}
