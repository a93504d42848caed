package nl.brileto.designtest

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: does what Android does when the app is launched (AppController,
 * then the launcher activity) against the stand-in server on 127.0.0.1:8080 (the server_url
 * setting), writes a PNG of the screen and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        Host.startServer(Integer.getInteger("port", 8080))
        try {
            val activity = Host.launch().get()
            Host.idleUntil(2000) { false }
            val png = File(System.getProperty("screen", "target/screen.png"))
            Host.screenshot(activity, png)
            println("Screen written to ${png.absolutePath}")
            Host.texts(activity.window.decorView).forEach { println("  $it") }
        } finally {
            Host.stopServer()
        }
    }
}
