package nl.brileto.designtest.nativemodules.mexen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLUtils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import javax.microedition.khronos.opengles.GL10

/**
 * The table the dice roll on: a quad on the physics floor (y = -4) that fills the view between the
 * walls at x = +-wx and z = +-wz, in one plain felt-green texture.
 */
class Background(val stage: Mexen) {
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val textureBuffer: FloatBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val indexBuffer: ByteBuffer = ByteBuffer.allocateDirect(6)
    private val textures = IntArray(1)

    init {
        textureBuffer.put(floatArrayOf(0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f)).position(0)
        indexBuffer.put(byteArrayOf(0, 1, 2, 0, 2, 3)).position(0)
    }

    fun loadGLTexture(gl: GL10, context: Context) {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(0x1b, 0x5e, 0x20))

        gl.glGenTextures(1, textures, 0)
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0])
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat())
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST.toFloat())
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()
    }

    /**
     * wx and wz are the half extents of the visible floor, worked out in Mexen.onSurfaceChanged.
     */
    fun draw(gl: GL10, wx: Float, wz: Float) {
        // Counter-clockwise seen from the camera above (+y).
        vertexBuffer.put(floatArrayOf(-wx, -4f, -wz, -wx, -4f, wz, wx, -4f, wz, wx, -4f, -wz)).position(0)

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0])
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer)
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer)
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, indexBuffer)
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
    }
}
