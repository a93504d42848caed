/*
 * The tests open the two native modules either through an intern-native link after a login or by
 * building the activity directly, then drive them the way the platform would. For the dice game,
 * Frames takes the GL renderer out of the view tree and calls it with a recording GL, then reads
 * the draw calls and the translation parts of the loaded matrices. Shakes are sent as
 * accelerometer events. For wieowie, the test hands in a surface and multi-touch events, and the
 * TextureView shadow keeps the last posted canvas, whose circle and rectangle history tells what
 * was shown. Those frames are read by polling.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.opengl.GLSurfaceView
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.google.android.gles_jni.StandInGL
import nl.brileto.designtest.nativemodules.mexen.DiceActivity
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.structure.Link
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig

/** The host's part for Wieowie: the screen surface a TextureView draws on; the last posted frame is kept. */
@Implements(TextureView::class)
class ShadowScreenTextureView : ShadowTextureView() {
    /**
     * The field is volatile because frames are posted from the view's drawing thread while the
     * test reads them.
     */
    companion object { @Volatile var frame: Canvas? = null }

    /**
     * Each lock hands out a fresh canvas on a 1080x1920 bitmap, so a frame holds only what was
     * drawn since that lock.
     */
    @Implementation fun lockCanvas(dirty: Rect?): Canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))

    /**
     * Only the reference is kept; the shadowed canvas records its draw calls for circles() and
     * stageColor().
     */
    @Implementation fun unlockCanvasAndPost(canvas: Canvas) { frame = canvas }
}

/** mexen (DiceActivity) and wieowie, opened as a widget's intern-native link. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowScreenTextureView::class])
class NativeModulesTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    private fun <T : Activity> open(link: String, type: Class<T>): T {
        val main = Host.login()
        // This navigates as a widget's link would, but without a widget; the intern-native link
        // makes MainActivity start the module's activity.
        main.bigFragmentManager.currentActive!!.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString(link))
        Host.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        return Host.follow(main, type)
    }

    // ---- mexen: the host's GL thread hands the renderer a GL and asks for frames ----

    private class Frames(dice: DiceActivity) {
        val gl = StandInGL()
        /**
         * The GLSurfaceView is the first child of the content view's first child, and its private
         * mRenderer field is read by reflection.
         */
        val renderer = ReflectionHelpers.getField<GLSurfaceView.Renderer>(
            ((dice.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(0), "mRenderer")

        init {
            // The surface is created and then changed, in that order, before any frame, which sets
            // the 720x1280 size the frames are drawn for.
            renderer.onSurfaceCreated(gl.gl, object : EGLConfig() {})
            renderer.onSurfaceChanged(gl.gl, 720, 1280)
        }

        /** Draws one frame; returns the draws (index counts) and the positions of the dice. */
        fun draw(): Pair<List<Any?>, List<Float>> {
            gl.calls.clear()
            renderer.onDrawFrame(gl.gl)
            // Elements 12 to 14 of a 4x4 column-major matrix are its translation, so each loaded
            // matrix adds its x, y and z.
            val positions = gl.calls.filter { it.name == "glLoadMatrixf" }.flatMap { (it.args[0] as FloatArray).slice(12..14) }
            // args[1] of glDrawElements is the index count; for example, 6 means two triangles.
            return gl.calls.filter { it.name == "glDrawElements" }.map { it.args[1] } to positions
        }

        /** Runs frames until the dice lie still; returns their positions. */
        fun settle(): List<Float> {
            var last = draw().second
            repeat(2000) {
                val now = draw().second
                // Two identical frames in a row count as rest, and up to 2000 frames are tried
                // before the test fails.
                if (now == last) return now
                last = now
            }
            throw AssertionError("the dice never came to rest")
        }
    }

    private fun shake(dice: DiceActivity, x: Float, y: Float, z: Float) {
        // Real time and looper time each move on by 50 ms, so successive readings are spaced apart
        // in time.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        dice.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(x, y, z)).build())
    }

    @Test
    fun mexenDrawsTheTableAndTwoDiceAndAShakeThrowsThem() {
        val dice = open("intern-native:mexen", DiceActivity::class.java)
        val frames = Frames(dice)
        // Each frame: the table (2 triangles), then two cubes (12 triangles each).
        assertEquals(listOf(6, 36, 36), frames.draw().first)
        val resting = frames.settle()

        // The first event sets a baseline of gravity only, and the second jumps on every axis.
        shake(dice, 0f, 0f, 9.8f)
        shake(dice, 15f, 12f, 20f)
        // Ten frames give thrown dice time to move before their positions are compared.
        repeat(10) { frames.draw() }
        val thrown = frames.draw().second
        // The check passes when at least one coordinate moved by more than 0.5 from its resting
        // value.
        assertTrue("dice still at $resting", resting.zip(thrown).any { (a, b) -> Math.abs(a - b) > 0.5f })
    }

    @Test
    fun aGentleMoveIsNoShake() {
        // The activity is built directly because no server page is needed to reach it.
        val dice = Robolectric.buildActivity(DiceActivity::class.java).setup().get()
        val frames = Frames(dice)
        val resting = frames.settle()
        // 0.5 m/s² in 50 ms stays under the threshold (800 in the code's units), whatever the start.
        shake(dice, 0f, 0f, 9.8f)
        shake(dice, 0.5f, 0f, 9.8f)
        repeat(10) { frames.draw() }
        // Equal positions mean no throw happened.
        assertEquals(resting, frames.draw().second)
    }

    // ---- wieowie: the host makes the surface available and hands in touches ----

    private fun circles(): List<PointF> {
        // With no frame posted yet, the list is empty; otherwise each recorded circle's centre is
        // returned in draw order.
        val canvas = Shadow.extract<ShadowLegacyCanvas>(ShadowScreenTextureView.frame ?: return emptyList())
        return (0 until canvas.circlePaintHistoryCount).map { canvas.getDrawnCircle(it) }.map { PointF(it.centerX, it.centerY) }
    }

    /**
     * The first rectangle drawn in the frame is taken as the background, and its paint colour as
     * the stage colour.
     */
    private fun stageColor(): Int? = ShadowScreenTextureView.frame?.let { Shadow.extract<ShadowLegacyCanvas>(it).getDrawnRect(0).paint.color }

    /** Hands the touch screen's event to the view: [fingers] are (pointer id, place); [index] is the one acting. */
    private fun touch(view: View, action: Int, index: Int, fingers: List<Pair<Int, PointF>>) {
        val props = fingers.map { f -> MotionEvent.PointerProperties().also { it.id = f.first } }.toTypedArray()
        val coords = fingers.map { f -> MotionEvent.PointerCoords().also { it.x = f.second.x; it.y = f.second.y } }.toTypedArray()
        // The acting index goes into the action's pointer-index bits. For example, index 1 with
        // ACTION_POINTER_DOWN (5) gives 5 or (1 shl 8) = 261.
        val event = MotionEvent.obtain(0, 0, action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
    }

    private fun putDown(wieowie: Wieowie, fingers: List<Pair<Int, PointF>>) {
        val view = wieowie.mTextureView!!
        // Fingers go down one at a time: the first as ACTION_DOWN and each later one as
        // ACTION_POINTER_DOWN, with the fingers down so far.
        fingers.indices.forEach { touch(view, if (it == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_POINTER_DOWN, it, fingers.take(it + 1)) }
    }

    /**
     * This polls up to 100 times, 30 ms apart (about 3 s), and fails if done never holds.
     */
    private fun awaitFrame(done: () -> Boolean) = assertTrue((0 until 100).any { Thread.sleep(30); done() })

    /**
     * A SurfaceTexture with texture name 0 is handed in with the 1080x1920 size, which starts the
     * view's drawing.
     */
    private fun stage(wieowie: Wieowie) = wieowie.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)

    @Test
    fun wieowieGivesEachFingerACircleAndPicksOneAfterTheWait() {
        // The frame is cleared so that one left by an earlier test cannot satisfy the waits.
        ShadowScreenTextureView.frame = null
        val wieowie = open("intern-native:wieowie", Wieowie::class.java)
        // Opening the module shows its description as a toast.
        assertEquals(wieowie.getString(R.string.app_who_o_who_description), ShadowToast.getTextOfLatestToast())
        stage(wieowie)
        val fingers = listOf(0 to PointF(200f, 300f), 1 to PointF(700f, 1500f))
        putDown(wieowie, fingers)
        awaitFrame { circles().containsAll(fingers.map { it.second }) }

        // Two seconds of looper time bring the pick, which the 500 ms vibration confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(500L, shadowOf(wieowie.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        // The winner's colour fills the screen around a black circle on the winner's finger.
        awaitFrame { stageColor() != Color.BLACK && circles().isNotEmpty() }
        // Every circle still drawn sits on one of the fingers.
        assertTrue(circles().all { it in fingers.map { f -> f.second } })

        // Three more seconds end the round, after which the stage is black with no circles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        awaitFrame { stageColor() == Color.BLACK && circles().isEmpty() }
        // The surface is destroyed so that the drawing stops before the next test.
        wieowie.onSurfaceTextureDestroyed(null)
    }

    @Test
    fun theWinnerIsOneOfTheFingersStillDown() {
        ShadowScreenTextureView.frame = null
        val wieowie = Robolectric.buildActivity(Wieowie::class.java).setup().get()
        stage(wieowie)
        val fingers = (0..3).map { it to PointF(100f + 200f * it, 400f) }
        putDown(wieowie, fingers)
        // Fingers 0 and 1 lift; their circles shrink away.
        touch(wieowie.mTextureView!!, MotionEvent.ACTION_POINTER_UP, 0, fingers)
        touch(wieowie.mTextureView!!, MotionEvent.ACTION_POINTER_UP, 0, fingers.drop(1))
        val down = fingers.drop(2).map { it.second }
        // The wait lasts until the frame's circles are exactly the fingers still down.
        awaitFrame { circles().toSet() == down.toSet() }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitFrame { stageColor() != Color.BLACK && circles().isNotEmpty() }
        // The winner's circle is on a finger still down, never on one that was lifted.
        assertTrue(circles().all { it in down })
        wieowie.onSurfaceTextureDestroyed(null)
    }
}
