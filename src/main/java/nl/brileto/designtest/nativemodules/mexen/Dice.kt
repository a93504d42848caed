/*
 * Holds one die's cube mesh and a 16-float matrix that draw loads as the full modelview (not
 * multiplied) before drawing the cube.
 */
package nl.brileto.designtest.nativemodules.mexen

import javax.microedition.khronos.opengles.GL10

class Dice(val stage: Mexen) {
    val cube: Cube = Cube()

    var transform: FloatArray = FloatArray(16)

    var choastime = 0
    var maxchoastime = 0

    fun update() {
    }


    fun draw(gl: GL10) {
        gl.glPushMatrix()
        gl.glLoadMatrixf(transform, 0)
        cube.draw(gl)
        gl.glPopMatrix()
    }
}
