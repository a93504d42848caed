/*
 * Runs a chooser game where each finger on the screen gets a coloured circle; once two or more
 * fingers stay down for two seconds with no finger added or lifted, the phone vibrates and one
 * finger is picked at random. Touch callbacks on the main thread add, move and mark entries in the
 * shared mActivePointers map and start or cancel the countdown. RenderingThread animates and draws
 * those entries onto the TextureView at about 60 frames per second. Setting winner, stageColor and
 * stageCircle switches the renderer into a winner animation until a three-second reset timer
 * restores normal play.
 */
package nl.brileto.designtest.nativemodules.wieowie

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import android.content.res.Resources

import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.sin

import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

class Wieowie : Activity(), TextureView.SurfaceTextureListener {
    /**
     * Created and started in onSurfaceTextureAvailable, and stopped and joined in
     * onSurfaceTextureDestroyed.
     */
    var mThread: RenderingThread? = null
    var mTextureView: TextureView? = null
    /**
     * Non-null only while the two-second countdown runs, so the touch handlers also use it as the
     * "round in progress" flag.
     */
    var timer: CountDownTimer? = null
    var resetTimer: CountDownTimer? = null
    /**
     * Starting palette, which onCreate replaces with AppColor.colorWheel output before any touch
     * can pick from it.
     */
    private var colors: List<Int> = listOf(
        0xFF0000FF.toInt(),
        0xFF00FF00.toInt(),
        0xFFFF00FF.toInt(),
        0xFFFFFFFF.toInt(),
        0xFF00FFFF.toInt(),
        0xFF888888.toInt(),
        0xFFFF0000.toInt(),
        0xFF444444.toInt(),
        0xFFCCCCCC.toInt(),
        0xFFFFFF00.toInt()
    )
    /**
     * Whole seconds left on the countdown, or -1 when no countdown runs.
     */
    var timerRemaining = -1
    /**
     * Degrees where the rotating timer arc begins; the render thread advances it at 90 degrees per
     * second and wraps it to 0 at 360.
     */
    var ringStartAngle: Float = 0.0f
    /**
     * Arc length in degrees: 20 at rest, growing toward 360 while two or more fingers are on
     * stage.
     */
    var ringSweepAngle: Float = 20f

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {
    }

    /**
     * Stopping and then joining the render thread before returning true means no lockCanvas call
     * can reach a surface that is being released.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
        mThread?.stopRendering()
        mThread?.join()
        return true
    }

    /**
     * Rendering starts only once the texture has a surface, and a fresh thread is built each time
     * the surface becomes available.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        mTextureView?.let {
            mThread = RenderingThread(it)
            mThread?.start()
        }
        // Logs only when mTextureView is null, the case where the let block above did nothing.
        mTextureView ?: AlmaLog.e("local texture view not available in WieOWie")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localLayout = FrameLayout(this)

        Toast.makeText(this, R.string.app_who_o_who_description, Toast.LENGTH_LONG).show()

        // A non-opaque TextureView sized to the full display pixels, so the render thread draws
        // edge to edge.
        mTextureView = TextureView(this)
        mTextureView?.surfaceTextureListener = this
        mTextureView?.isOpaque = false

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        localLayout.addView(
            mTextureView, FrameLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels, Gravity.CENTER
            )
        )

        setContentView(localLayout)
        window.decorView.setBackgroundColor(Color.BLACK)

        // The colours every new finger draws from; randomUniqueColor shuffles and picks from this
        // list.
        colors = AppColor.colorWheel(AppColor("#f05148"), 10).map { it.toInt() }
        println(colors.map { "#$it" })

        // The listener only updates shared state; drawing happens on RenderingThread, which reads
        // mActivePointers every frame.
        mTextureView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // Looks up the pointer that changed from actionIndex, so its id stays stable
                // across events even when other fingers lift.
                val pointerIndex: Int = event.actionIndex
                val pointerId: Int = event.getPointerId(pointerIndex)
                val maskedAction: Int = event.actionMasked

                when (maskedAction) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        onPointerDown(event, pointerIndex, pointerId)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        onPointerMove(event)
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_POINTER_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        onPointerUp(pointerId)
                    }
                }

                v.invalidate()
                // Consuming every event keeps later MOVE and UP events coming to this listener.
                return true
            }
        })
    }

    /**
     * Marks the lifted pointer as disappearing, leaving the render thread to shrink it out and
     * remove it from the map.
     */
    fun onPointerUp(pointerId: Int) {
        val pointer: TouchPoint? = mActivePointers[pointerId]
        pointer?.let {
            // Locks the same TouchPoint as the render thread's appearing-to-visible switch, so a
            // finger lifted mid-animation cannot be set back to visible.
            synchronized(it) { it.state = "disappearing" }
        }

        // Only reacts while a countdown runs: fewer than two remaining fingers cancel it,
        // otherwise startGame restarts it from two seconds.
        if (timer != null) {
            val onStage = mActivePointers.count {
                it.value.state != "disappearing"
            }
            when {
                onStage < 2 -> stopGame()
                else -> startGame()
            }
        }
    }

    /**
     * Adds a circle for the new finger at its touch position and restarts the countdown whenever
     * two or more fingers are on stage.
     */
    fun onPointerDown(event: MotionEvent, pointerIndex: Int, pointerId: Int) {
        val x = event.getX(pointerIndex)
        val y = event.getY(pointerIndex)
        val p = PointF()
        p.x = x
        p.y = y

        val mColor = randomUniqueColor()
        // The ring colour keeps alpha and halves each of red, green and blue with integer
        // division; for example green 255 becomes 127, so 0xFF00FF00 gives a ring of argb(alpha,
        // 0, 127, 0).
        val alpha = (mColor and 0xff000000.toInt() shr 24)
        val red = (mColor and 0xff0000 shr 16) * 50 / 100
        val green = (mColor and 0xff00 shr 8) * 50 / 100
        val blue = (mColor and 0xff) * 50 / 100
        val colorRing = Color.argb(alpha, red, green, blue)

        val point = TouchPoint(mColor, colorRing, p, "appearing", 0.0, 0.0)
        // A reused pointer id overwrites any entry still under that key, including one that is
        // still disappearing.
        mActivePointers[pointerId] = point

        // Disappearing circles are left out of the count, so only fingers still down decide
        // whether the game runs.
        val onStage = mActivePointers.count { it.value.state != "disappearing" }
        if (onStage >= 2) startGame()
        if (onStage < 2 && timer != null) stopGame()
    }


    /**
     * Writes each batched historical sample in order and then the current position, so every
     * tracked point ends at its latest coordinates; ids missing from the map are skipped.
     */
    fun onPointerMove(event: MotionEvent) {
        val historySize: Int = event.historySize
        val pointerCount: Int = event.pointerCount
        for (h in 0 until historySize) {
            for (p in 0 until pointerCount) {
                val x: Float = event.getHistoricalX(p, h)
                val y: Float = event.getHistoricalY(p, h)
                val pid: Int = event.getPointerId(p)
                val pointer = mActivePointers[pid]
                pointer?.point?.x = x
                pointer?.point?.y = y
            }
        }

        for (p in 0 until pointerCount) {
            val pid: Int = event.getPointerId(p)
            val pointer = mActivePointers[pid]
            pointer?.point?.x = event.getX(p)
            pointer?.point?.y = event.getY(p)
        }
    }

    /**
     * used to choose a random color from 'colors'
     * that hasn't been used by another pointer yet
     * @return Int
     */
    fun randomUniqueColor(): Int {
        // Shuffling first means the first free colour found is random instead of always the same.
        Collections.shuffle(colors, Random(System.nanoTime()))
        for (item in colors) {
            var matchesAnotherPointer = false
            // Compares against every entry, including disappearing ones, so a colour stays taken
            // until its circle has been removed.
            for (existingPoint in mActivePointers) {
                if (existingPoint.value.color == item) {
                    matchesAnotherPointer = true
                    break
                }
            }
            if (!matchesAnotherPointer) return item
        }
        // Reached only when every colour is in use; the shuffled list's last colour is then shared
        // with another finger.
        return colors.last()
    }

    /**
     * Always restarts from the full two seconds, because any running countdown is cancelled first.
     */
    private fun startGame() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        timer = object : CountDownTimer(2000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 1999 ms left reads as 1.
                timerRemaining = (millisUntilFinished / 1000).toInt()
            }

            // Runs on the main thread after two seconds without a restart: vibrates for 500 ms and
            // then picks the winner.
            override fun onFinish() {
                timerRemaining = -1
                val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                v.vibrate(500L)
                chooseRandomWinner()
            }
        }.start()
    }

    /**
     * Cancels the countdown and clears timer, so onPointerUp stops reacting until a new round
     * starts.
     */
    private fun stopGame() {
        timer?.cancel()
        timer = null
        timerRemaining = -1
    }

    /**
     * Leaves the winner animation on screen for three seconds before resetGame; the tick callback
     * is not needed.
     */
    private fun startResetTimer() {
        resetTimer = object : CountDownTimer(3000L, 100L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                resetGame()
            }
        }.start()
    }

    /**
     * Resets the game for a possible new round
     */
    fun resetGame() {
        // A null winner puts RenderingThread back into normal pointer drawing, and the black
        // stageColor clears the winner's background.
        winner = null
        resetTimer = null
        stageColor = Color.BLACK
    }

    /**
     * Read every frame by the render thread; non-null selects the winner animation in update and
     * render.
     */
    private var winner: TouchPoint? = null

    /**
     * Makes a screen exploding effect and shortly thereafter continues with a new round
     */
    fun chooseRandomWinner() {
        val rand = Random()
        winner = mActivePointers.values.toList().let { it[rand.nextInt(it.size)] }
        winner?.let {
            // The background turns the winner's colour while a black disc of radius 2000 centred
            // on the winner shrinks in updateWinner, leaving a winner-coloured frame around the
            // black disc.
            stageColor = it.color
            stageCircle.radius = 2000.0
            // Shares the winner's PointF object instead of copying its coordinates.
            stageCircle.point = it.point
            stageCircle.color = Color.BLACK
        }
        // Empties the map so the next round starts with no circles; ConcurrentHashMap allows
        // removal while iterating.
        for (a in mActivePointers) {
            val pid: Int = a.key
            mActivePointers.remove(pid)
        }
        startResetTimer()

    }

    /**
     * Owns all drawing: each loop iteration advances the animations by real elapsed time, draws
     * one frame, then sleeps out the rest of about 16 ms.
     */
    inner class RenderingThread(surfaceTexture: TextureView) : Thread() {
        var mRunning: Boolean = true
        var mSurface: TextureView
        private val res: Resources = resources
        private var mPaint: Paint
        private var textPaint: Paint

        private var canvas: Canvas
        private var circleStrokeSize: Float
        private var circleSize: Float
        private var currentTime: Long = 0


        /**
         * The 10 dp stroke and 40 dp circle size are converted to pixels once for the current
         * display density.
         */
        init {
            mSurface = surfaceTexture
            mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = 6f
            mPaint.color = Color.WHITE
            mPaint.style = Paint.Style.FILL
            mPaint.strokeJoin = Paint.Join.ROUND
            textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                res.displayMetrics)
            textPaint.color = Color.WHITE

            // Replaces the shared pointer map each time a thread is built; the touch handlers use
            // mActivePointers and cannot run before this.
            mActivePointers = ConcurrentHashMap()

            canvas = Canvas()

            circleStrokeSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, res.displayMetrics)
            circleSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, res.displayMetrics)
        }

        /**
         * Exits when stopRendering clears mRunning or interrupts the thread.
         */
        override fun run() {
            while (mRunning && !Thread.interrupted()) {
                try {
                    update()
                    render()

                    // currentTime was set at the start of update, so dt covers this frame's update
                    // and render; for example, a 5 ms frame sleeps 11 ms.
                    val dt = System.currentTimeMillis() - currentTime
                    val waitTime = 16 - dt
                    if (waitTime > 0)
                        sleep(waitTime)
                } catch (e: InterruptedException) {
                    // Interrupted
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Frame step: in winner mode only the stage circle shrinks; otherwise each circle advances
         * its appear or disappear animation and the ring angles move.
         */
        private fun update() {
            winner?.let {
                updateWinner()
            } ?: run {
                val lastTime = currentTime
                currentTime = System.currentTimeMillis()
                val dtSecond = (currentTime - lastTime).toFloat() / 1000

                for (p in mActivePointers) {
                    val pid: Int = p.key
                    val pointer: TouchPoint = p.value
                    val state = pointer.state
                    when {
                        state == "appearing" -> {
                            // Grows with an overshoot: at progress 0.785, sin(1.57) times 1.1
                            // gives 1.1 times circleSize; it then snaps to exactly circleSize when
                            // progress reaches 1, about a third of a second after the touch.
                            pointer.appearProgress = pointer.appearProgress + 3f * dtSecond
                            pointer.radius =
                                sin(pointer.appearProgress * 2).times(1.1) * circleSize
                            if (pointer.appearProgress >= 1.0) {
                                pointer.appearProgress = 1.0
                                pointer.radius = circleSize.toDouble()
                                synchronized(pointer) {
                                    if (pointer.state == "appearing") pointer.state = "visible"
                                }
                            }
                        }
                        state == "disappearing" -> {
                            // Shrinks linearly at the same rate, so a fully grown circle takes
                            // about a third of a second to vanish before it is removed from the
                            // map.
                            pointer.appearProgress = pointer.appearProgress - 3f * dtSecond
                            pointer.radius = pointer.appearProgress.times(circleSize)
                            if (pointer.appearProgress <= 0) {
                                mActivePointers.remove(pid)
                            }
                        }
                    }
                }

                val activePointersCount = mActivePointers.count {
                    it.value.state != "disappearing"
                }


                when {
                    // Growing at 180 degrees per second, the arc goes from 20 to 360 degrees in
                    // about 1.9 seconds, close to the two-second countdown; below two fingers it
                    // shrinks twice as fast and settles at 20.
                    activePointersCount >= 2 -> if (ringSweepAngle <= 360) ringSweepAngle += 180 * dtSecond
                    activePointersCount < 2 ->
                        if (ringSweepAngle > 20) ringSweepAngle -= 360 * dtSecond else ringSweepAngle = 20f
                }

                if (ringStartAngle < 360) ringStartAngle += 90 * dtSecond else ringStartAngle = 0f
            }
        }

        /**
         * Shrinks the black stage disc at 4000 px per second from 2000 to 300, about 0.43 seconds,
         * then holds it at 300.
         */
        private fun updateWinner() {
            val lastTime = currentTime
            currentTime = System.currentTimeMillis()
            val dtSecond = (currentTime - lastTime).toFloat() / 1000

            if (stageCircle.radius > 300) {
                stageCircle.radius -= 4000 * dtSecond
            } else {
                stageCircle.radius = 300.0
            }
        }

        /**
         * Canvas that represents the stage and draws the current game state
         */
        private fun render() {
            // Locks the whole surface; the canvas must be unlocked and posted at the end of render
            // for the frame to appear.
            canvas = mSurface.lockCanvas(null)

            clearCanvas()
            // In winner mode the black disc is drawn first so the winner's circle sits on top of
            // it.
            winner?.let {
                drawFillCircle(stageCircle)
                drawFillCircle(it)
            } ?: run {
                // Normal mode draws each circle as its fill, the darker ring at 1.2 times its
                // radius, and the rotating arc over that ring.
                for (p in mActivePointers) {
                    val pointer: TouchPoint = p.value
                    drawFillCircle(pointer)
                    drawStrokeCircle(pointer)
                    drawTimerRing(pointer)
                }
            }

            mSurface.unlockCanvasAndPost(canvas)
        }

        /**
         * fills circle with target TouchPoint color
         * @param point TouchPoint is used as target
         */
        fun drawFillCircle(point: TouchPoint) {
            // mPaint is shared by all three draw methods, so each one sets every property it
            // depends on.
            mPaint.isAntiAlias = true
            mPaint.style = Paint.Style.FILL
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = point.color
            canvas.drawCircle(
                point.point.x,
                point.point.y,
                point.radius.toFloat(),
                mPaint
            )
        }

        /**
         * un-filled darker circle with target TouchPoint ring color
         * @param point TouchPoint is used as target
         */
        fun drawStrokeCircle(point: TouchPoint) {
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = circleStrokeSize
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = point.colorRing
            canvas.drawCircle(
                point.point.x,
                point.point.y,
                (point.radius * 1.2).toFloat(),
                mPaint
            )
        }

        /**
         * rotating arc in the target TouchPoint color on its ring
         * @param touch TouchPoint is used as target
         */
        fun drawTimerRing(touch: TouchPoint) {
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = circleStrokeSize
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = touch.color
            // The arc's bounding square matches the 1.2-times ring of drawStrokeCircle, so the arc
            // lies exactly over that ring; angles are in degrees, clockwise from the positive x
            // axis.
            val radius = (touch.radius * 1.2)
            val rect = RectF()
            rect.left = (touch.point.x - radius).toFloat()
            rect.right = (touch.point.x + radius).toFloat()
            rect.top = (touch.point.y - radius).toFloat()
            rect.bottom = (touch.point.y + radius).toFloat()
            canvas.drawArc(rect, ringStartAngle, ringSweepAngle, false, mPaint)
        }

        /**
         * used as background rectangle for the current stageColor
         */
        fun clearCanvas() {

            // Fills the display-sized rectangle with stageColor, which replaces the previous
            // frame's content.
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 6f
            paint.style = Paint.Style.FILL
            paint.color = stageColor

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            canvas.drawRect(
                0f,
                0f,
                displayMetrics.widthPixels.toFloat(),
                displayMetrics.heightPixels.toFloat(),
                paint
            )
        }

        /**
         * Interrupting wakes a sleeping thread at once instead of waiting out the frame delay.
         */
        fun stopRendering() {
            interrupt()
            mRunning = false
        }


    }

    /**
     * Background colour of every frame; set to the winner's colour in chooseRandomWinner and back
     * to black in resetGame.
     */
    private var stageColor = Color.BLACK
    private lateinit var mActivePointers: ConcurrentHashMap<Int, TouchPoint>
    /**
     * The shrinking black disc of the winner animation; its empty state is matched by no update
     * branch, so only updateWinner changes it.
     */
    private var stageCircle =
        TouchPoint(0, 0, PointF(0f, 0f), "", 0.0, 0.0)
}
