/*
 * Renders the dice scene and drives its physics. Each frame clears the buffers, draws the
 * background sized by wx and wz, steps DicePhysics, then copies each die's matrix into its Dice
 * and draws it. onSurfaceCreated loads textures and calls phys.init. onSurfaceChanged sets the
 * projection and rebuilds four static wall planes that fit the visible area, so it must run after
 * init because it reads phys.dynamicsWorld. chaos is called from the activity's sensor callback
 * and locks phys, as does the step-and-draw block, so throws never interleave with a step.
 */
package nl.brileto.designtest.nativemodules.mexen

import android.content.Context
import android.opengl.GLSurfaceView
import android.opengl.GLU

import com.bulletphysics.collision.shapes.StaticPlaneShape
import com.bulletphysics.dynamics.RigidBody
import com.bulletphysics.dynamics.RigidBodyConstructionInfo
import com.bulletphysics.linearmath.DefaultMotionState
import com.bulletphysics.linearmath.Transform

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import javax.microedition.khronos.opengles.GL11
import javax.vecmath.Matrix4f
import javax.vecmath.Quat4f
import javax.vecmath.Vector3f

class Mexen(
        private val context: Context,
        var aspect: Float)
    : GLSurfaceView.Renderer {

    val dice1 = Dice(this)
    val dice2 = Dice(this)
    val background = Background(this)
    val phys = DicePhysics()

    /**
     * Half-extents of the visible floor along x and z, set in onSurfaceChanged and passed to
     * background.draw. Both are zero until then.
     */
    var wx: Float = 0f
    var wz: Float = 0f

    /**
     * Wall bodies currently in the world, kept so that the next surface change can remove them
     * before adding new ones.
     */
    private val walls = ArrayList<RigidBody>()


    fun chaos(x: Float, y: Float, z: Float) {
        synchronized(phys) {
        phys.wake()

        dice1.maxchoastime = 200
        dice2.maxchoastime = 200
        // Gives a random start from 0 to 199 under a cap of 200. Both dice use dice1's cap, which
        // equals dice2's.
        dice1.choastime = (Math.random() * dice1.maxchoastime).toInt()
        dice2.choastime = (Math.random() * dice1.maxchoastime).toInt()

        // Scales each axis by 200 and remaps the device axes: x is negated onto world x, z goes to
        // world y and y to world z. The force is applied at the body's centre.
        phys.fallRigidBody?.applyForce(
                Vector3f(-200 * x, 200 * z, 200 * y),
                Vector3f(0.0f, 0.0f, 0.0f)
        )
        phys.fallRigidBody2?.applyForce(
                Vector3f(-200 * x, 200 * z, 200 * y),
                Vector3f(0.0f, 0.0f, 0.0f)
        )
        }
    }

    /**
     * A uniform value in [-4, 4); for example, a random 0.25 gives -4 + 2 = -2.
     */
    val randFloat = {
        val range = 4f
        (-range + (Math.random() * range * 2f)).toFloat()
    }

    /**
     * Initialize the gl surface
     */

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {

        // Set the background color to black ( rgba ).
        gl.glDisable(GL10.GL_DITHER)  // Disable dithering for better performance
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST)
        gl.glClearColor(0f, 0f, 0f, 0f)
        gl.glEnable(GL10.GL_CULL_FACE)
        gl.glShadeModel(GL10.GL_SMOOTH)
        gl.glEnable(GL10.GL_DEPTH_TEST)

        phys.init()
        // The list is cleared without removeRigidBody, so the removal in onSurfaceChanged only
        // covers walls added after this point.
        walls.clear()

        background.loadGLTexture(gl, context)
        dice1.cube.loadGLTexture(gl, context)
        dice2.cube.loadGLTexture(gl, context)

        // Setup texture mapping
        gl.glEnable(GL10.GL_TEXTURE_2D)
        gl.glShadeModel(GL10.GL_SMOOTH)
        gl.glClearColor(0f, 0f, 0f, 0.5f)
        gl.glClearDepthf(1.0f)
        gl.glEnable(GL10.GL_DEPTH_TEST)
        gl.glDepthFunc(GL10.GL_LEQUAL)

    }

    /**
     * Called for drawing the current frame.
     */

    override fun onDrawFrame(_gl: GL10) {
        // Throws ClassCastException if the context does not implement GL11.
        val gl = _gl as GL11

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT)

        gl.glLoadIdentity()
        gl.glPushMatrix()

        background.draw(gl, wx, wz)

        // run physics
        synchronized(phys) {
        // Stepping and reading both dice share the lock used by chaos, so a throw lands between
        // steps.
        phys.doStep()

        dice1.transform = phys.dice1()
        dice1.draw(gl)

        dice2.transform = phys.dice2()
        dice2.draw(gl)
        }

        gl.glPopMatrix()


    }

    /**
     * Called when the surface is changed ( eg. orientation ).
     */

    override fun onSurfaceChanged(_gl: GL10, width_arg: Int, height_arg: Int) {
        val gl = _gl as GL11

        // A zero size is replaced by 1 so the aspect divisions below never divide by zero.
        val height = if (height_arg == 0) 1 else height_arg
        val width = if (width_arg == 0) 1 else width_arg


        gl.glViewport(0, 0, width, height)

        gl.glMatrixMode(GL10.GL_PROJECTION)
        gl.glLoadIdentity()

        GLU.gluPerspective(gl, 35.0f, width.toFloat() / height.toFloat(), 0.1f, 100.0f)
        // The camera sits at y=30 looking at the origin with +z as up, so the floor is the x-z
        // plane seen from above.
        GLU.gluLookAt(gl, 0.0f, 30.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f)

        gl.glMatrixMode(GL10.GL_MODELVIEW)
        gl.glLoadIdentity()

        // Requires phys.init to have run, or the !! throws.
        val dynamicsWorld = phys.dynamicsWorld!!
        walls.forEach { dynamicsWorld.removeRigidBody(it) }
        walls.clear()
        // create walls


        val distance = 34f
        // Half of the 35° vertical field of view used above.
        val vdegrees = 17.5
        val ratio = width.toFloat() / height.toFloat()

        // For example, tan(17.5°) ≈ 0.315 gives wz ≈ 10.7, and a 1080x1920 surface (ratio 0.5625)
        // gives wx ≈ 6.0.
        val wz = distance * Math.tan(Math.toRadians(vdegrees)).toFloat()
        val wx = wz * ratio
        this.wx = wx
        this.wz = wz

        // The plane holds points whose dot product with the normal is 1. Placed at z=-wz, its
        // surface sits at z=1-wz and faces inward.
        val wallDownShape = StaticPlaneShape(Vector3f(0f,0f,1f),1f)

        // Identity rotation quaternion with scale 1, so the transform is a pure translation.
        val wallDownMotionState = DefaultMotionState(Transform(Matrix4f(Quat4f(0f,0f,0f,1f),
                Vector3f(0f, 0f,-wz),1f)))
        // Mass 0 with zero inertia makes the body static in Bullet.
        val wallDownRigidBodyCI = RigidBodyConstructionInfo(0f,wallDownMotionState,wallDownShape, Vector3f(0f,0f,0f))
        val wallDownBody = RigidBody(wallDownRigidBodyCI)
        dynamicsWorld.addRigidBody(wallDownBody)

        val wallUpShape = StaticPlaneShape(Vector3f(0f,0f,-1f),1f)
        val wallUpMotionState = DefaultMotionState(Transform(Matrix4f(Quat4f(0f,0f,0f,1f),
                Vector3f(0f, 0f,wz),1f)))
        val wallUpRigidBodyCI = RigidBodyConstructionInfo(0f,wallUpMotionState,wallUpShape, Vector3f(0f,0f,0f))
        val wallUpBody = RigidBody(wallUpRigidBodyCI)
        dynamicsWorld.addRigidBody(wallUpBody)

        // Mirrors the down and up walls on the x axis: placed at -wx and facing +x.
        val wallRightShape = StaticPlaneShape(Vector3f(1f,0f,0f),1f)
        val wallRightMotionState = DefaultMotionState(Transform(Matrix4f(Quat4f(0f,0f,0f,1f),
                Vector3f(-wx, 0f,0f),1f)))
        val wallRightRigidBodyCI = RigidBodyConstructionInfo(0f,wallRightMotionState,wallRightShape, Vector3f(0f,0f,0f))
        val wallRightBody = RigidBody(wallRightRigidBodyCI)
        dynamicsWorld.addRigidBody(wallRightBody)

        val wallLeftShape = StaticPlaneShape(Vector3f(-1f,0f,0f),1f)
        val wallLeftMotionState = DefaultMotionState(Transform(Matrix4f(Quat4f(0f,0f,0f,1f),
                Vector3f(wx, 0f,0f),1f)))
        val wallLeftRigidBodyCI = RigidBodyConstructionInfo(0f,wallLeftMotionState,wallLeftShape, Vector3f(0f,0f,0f))
        val wallLeftBody = RigidBody(wallLeftRigidBodyCI)
        dynamicsWorld.addRigidBody(wallLeftBody)
        // Recorded so that the next onSurfaceChanged removes them from the world.
        walls.addAll(listOf(wallDownBody, wallUpBody, wallRightBody, wallLeftBody))
    }

}
