/*
 * Hosts a fullscreen portrait GL view rendered by Mexen and turns accelerometer shakes into dice
 * throws. onCreate builds the renderer and surface and registers the sensor listener. onResume and
 * onPause re-register or drop the listener and resume or pause the GL view. onWindowFocusChanged
 * hands the view's width-to-height ratio to Mexen.aspect. Each accelerometer reading is compared
 * with the previous one, and a large enough change calls Mexen.chaos.
 */
package nl.brileto.designtest.nativemodules.mexen

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

class DiceActivity : Activity(), SensorEventListener {
    private var glSurface: GLSurfaceView? = null
    private var mexen: Mexen? = null

    private var sensorMgr: SensorManager? = null

    /**
     * Time of the previous accelerometer event in ms. It starts at 0, so the first interval spans
     * the whole epoch time and that event's speed is near zero.
     */
    private var lastUpdate: Long = 0
    /**
     * The previous readings, subtracted from the next event's values to measure change.
     */
    private var last_x: Float = 0.toFloat()
    private var last_y: Float = 0.toFloat()
    private var last_z: Float = 0.toFloat()

    companion object {
        // Compared with the scaled speed in onSensorChanged; a larger value needs a harder shake.
        private var SHAKE_THRESHOLD = 800
    }

    /**
     * Initialization
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        sensorMgr = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accSensor = sensorMgr!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorMgr!!.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME)

        mexen = Mexen(this, 1.0f)
        // This local shadows the field and is stored into this.glSurface only after it is added to
        // the layout.
        val glSurface = GLSurfaceView(this)
        glSurface.setRenderer(mexen)
        glSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)

        val lin = LinearLayout(this)
        lin.addView(glSurface)
        this.glSurface = glSurface
        setContentView(lin)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val gl = glSurface ?: return
        // If the view has no height yet, this float division gives Infinity or NaN.
        val aspect = gl.width.toFloat() / gl.height.toFloat()
        Log.d("ama", "aspect:" + aspect)
        mexen!!.aspect = aspect
    }

    /**
     * Activity pause/resume/finish
     */
    override fun onResume() {
        super.onResume()
        sensorMgr?.registerListener(this, sensorMgr?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        val glSurface = this.glSurface ?: return
        glSurface.onResume()
    }

    override fun onPause() {
        super.onPause()
        sensorMgr?.unregisterListener(this)
        val glSurface = this.glSurface ?: return
        glSurface.onPause()
    }

    override fun onBackPressed() {
        // The GL view is paused before the default back handling runs.
        val glSurface = this.glSurface
        if (glSurface != null) {
            glSurface.onPause()
        }
        super.onBackPressed()
    }

    /**
     * Interface for sensoring shakes
     */
    override fun onSensorChanged(event: SensorEvent) {
        val sensor = event.sensor

        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val curTime = System.currentTimeMillis()
            val glSurface = this.glSurface
            // Resumes the GL view on each accelerometer reading unless the activity is finishing.
            if (glSurface != null && !isFinishing) {
                glSurface.onResume()
            }
            val diffTime = curTime - lastUpdate
            lastUpdate = curTime

            val values = event.values
            val x = values[0]
            val y = values[1]
            val z = values[2]

            // Only the sum of the axes is compared, so opposite changes on two axes cancel. For
            // example, a sum change of 4 over 20 ms gives 4 / 20 * 10000 = 2000, which is above
            // 800. Two events in the same millisecond give diffTime 0, so the result is Infinity,
            // or NaN if there was also no change.
            val speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000

            if (speed > SHAKE_THRESHOLD) {
                // Raw readings are passed so the throw direction follows the shake.
                mexen!!.chaos(x, y, z)
            }
            last_x = x
            last_y = y
            last_z = z
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}


}
