package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import nl.brileto.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part, as Android and a person would do it: starts the stand-in server, launches the
 * launcher activity pointed at it (the code's own debug_url extra), lets the main looper run while
 * Volley's threads talk to the server, and reads or photographs the screen.
 */
object Host {
    var port = 0

    fun startServer(wanted: Int = 0): Int {
        port = StandInServer.start(wanted)
        return port
    }

    fun stopServer() = StandInServer.stop()

    fun launch(extras: Intent.() -> Unit = {}): ActivityController<LoginActivity> {
        // A developer's debuggable install: LoginActivity takes its debug extras only there.
        RuntimeEnvironment.getApplication().applicationInfo.flags =
            RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra("debug_url", "http://127.0.0.1:$port/")
        intent.extras()
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Logs in on the default form as a person would and returns the MainActivity that opens. */
    fun login(user: String = "demo", pass: String = "demo123", extras: Intent.() -> Unit = {}): MainActivity {
        SessionManager.getInstance().forgetSession()
        val login = launch(extras).get()
        login.findViewById<EditText>(R.id.username).setText(user)
        login.findViewById<EditText>(R.id.password).setText(pass)
        login.findViewById<View>(R.id.loginButton).performClick()
        check(idleUntil { shadowOf(login).peekNextStartedActivity() != null }) { "no login answer" }
        val main = follow(login, MainActivity::class.java)
        idleUntil { texts(main.window.decorView).isNotEmpty() }
        return main
    }

    /** The activity the last startActivity asked for, created and resumed. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        check(next != null && next.component?.className == type.name) { "started: $next" }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val shown = if (view is TextView) view.text.ifBlank { view.hint ?: "" } else ""
        val own = if (shown.isNotBlank()) listOf(shown.toString()) else emptyList()
        val kids = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        return own + kids
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
