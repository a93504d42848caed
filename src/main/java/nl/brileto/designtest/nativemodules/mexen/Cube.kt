package nl.brileto.designtest.nativemodules.mexen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.opengl.GLUtils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import javax.microedition.khronos.opengles.GL10

/**
 * A die: a 2 x 2 x 2 cube around the origin (the size of the physics BoxShape), one face per value.
 * Opposite faces add up to 7: +y 1, +x 2, +z 3, -z 4, -x 5, -y 6. The faces come from one texture
 * holding six white squares with their pips, laid out 4 x 2.
 */
class Cube {
    private val vertexBuffer: FloatBuffer
    private val textureBuffer: FloatBuffer
    private val indexBuffer: ByteBuffer
    private val textures = IntArray(1)

    // Four corners per face, counter-clockwise seen from outside (GL_CULL_FACE is on).
    private val vertices = floatArrayOf(
            // +y (1)
            -1f, 1f, -1f, -1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, -1f,
            // +x (2)
            1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f, 1f, 1f, -1f, 1f,
            // +z (3)
            -1f, -1f, 1f, 1f, -1f, 1f, 1f, 1f, 1f, -1f, 1f, 1f,
            // -z (4)
            -1f, -1f, -1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f, -1f, -1f,
            // -x (5)
            -1f, -1f, -1f, -1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f, -1f,
            // -y (6)
            -1f, -1f, -1f, 1f, -1f, -1f, 1f, -1f, 1f, -1f, -1f, 1f
    )

    init {
        vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vertexBuffer.put(vertices).position(0)

        // Face n (1..6) uses cell ((n-1) % 4, (n-1) / 4) of the texture.
        val texture = FloatArray(6 * 8)
        for (face in 0 until 6) {
            val u0 = (face % 4) / 4f
            val v0 = (face / 4) / 2f
            val u1 = u0 + 1 / 4f
            val v1 = v0 + 1 / 2f
            floatArrayOf(u0, v0, u0, v1, u1, v1, u1, v0).copyInto(texture, face * 8)
        }
        textureBuffer = ByteBuffer.allocateDirect(texture.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        textureBuffer.put(texture).position(0)

        val indices = ByteArray(6 * 6)
        for (face in 0 until 6) {
            val first = face * 4
            byteArrayOf(0, 1, 2, 0, 2, 3).forEachIndexed { i, corner -> indices[face * 6 + i] = (first + corner).toByte() }
        }
        indexBuffer = ByteBuffer.allocateDirect(indices.size)
        indexBuffer.put(indices).position(0)
    }

    /**
     * Draws the six faces into a bitmap and loads it as this cube's texture.
     */
    fun loadGLTexture(gl: GL10, context: Context) {
        val cell = 128
        val bitmap = Bitmap.createBitmap(cell * 4, cell * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val face = Paint(Paint.ANTI_ALIAS_FLAG)
        val pip = Paint(Paint.ANTI_ALIAS_FLAG)
        pip.color = Color.BLACK
        canvas.drawColor(Color.LTGRAY)

        // Pip positions on a 3 x 3 grid (0..2), per value.
        val pips = listOf(
                listOf(1 to 1),
                listOf(0 to 0, 2 to 2),
                listOf(0 to 0, 1 to 1, 2 to 2),
                listOf(0 to 0, 2 to 0, 0 to 2, 2 to 2),
                listOf(0 to 0, 2 to 0, 1 to 1, 0 to 2, 2 to 2),
                listOf(0 to 0, 2 to 0, 0 to 1, 2 to 1, 0 to 2, 2 to 2)
        )
        pips.forEachIndexed { index, spots ->
            val left = (index % 4) * cell.toFloat()
            val top = (index / 4) * cell.toFloat()
            face.color = Color.WHITE
            canvas.drawRoundRect(RectF(left + 4, top + 4, left + cell - 4, top + cell - 4), 16f, 16f, face)
            spots.forEach { (x, y) ->
                canvas.drawCircle(left + cell * (x + 1) / 4f, top + cell * (y + 1) / 4f, cell / 10f, pip)
            }
        }

        gl.glGenTextures(1, textures, 0)
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0])
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()
    }

    fun draw(gl: GL10) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0])
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer)
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer)
        gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, indexBuffer)
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
    }
}
