package nl.brileto.designtest

import android.os.Environment
import android.os.Looper
import nl.brileto.designtest.structure.Link
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The test loop: renders each group of a page alone and saves a screenshot of each. */
@RunWith(RobolectricTestRunner::class)
class TestLoopTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun testLoopSavesAScreenshotOfEachGroupShownAlone() {
        val main = Host.login()
        val page = main.bigFragmentManager.currentActive!!
        page.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("test-loop:v3/view/widgets-basic"))
        val dir = File(Environment.getExternalStorageDirectory(), "tests")
        // One screenshot per group of the page (5), named after its first widget's type.
        assertTrue(Host.idleUntil(30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            dir.list()?.size == 5
        })
        val names = listOf("page_image_header_widget", "button_widget", "guest_widget", "hologram_widget").map { "widget_$it.jpg" }
        assertTrue(dir.list()!!.toList().containsAll(names))
        assertTrue(dir.listFiles()!!.all { it.length() > 0 })
    }
}
