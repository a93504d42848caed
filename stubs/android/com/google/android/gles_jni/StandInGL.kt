// Stand-in for the device's OpenGL ES 1.x implementation (com.google.android.gles_jni.GLImpl, which
// GLSurfaceView hands to its Renderer): a JVM has no GPU, so this GL10/GL11 takes every call and
// records it (name and arguments) instead of drawing. glGenTextures hands out texture names; every
// other call returns 0/false/null.
package com.google.android.gles_jni

import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10
import javax.microedition.khronos.opengles.GL11

class StandInGL {
    class Call(val name: String, val args: List<Any?>)

    val calls = ArrayList<Call>()
    private var nextTexture = 1

    val gl: GL11 = Proxy.newProxyInstance(GL11::class.java.classLoader, arrayOf(GL10::class.java, GL11::class.java)) { _, method, args ->
        val list = args?.map { if (it is FloatArray) it.copyOf() else it } ?: emptyList()
        calls.add(Call(method.name, list))
        if (method.name == "glGenTextures" && args!![1] is IntArray) {
            val names = args!![1] as IntArray
            for (i in 0 until args[0] as Int) names[args[2] as Int + i] = nextTexture++
        }
        when (method.returnType) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            Float::class.javaPrimitiveType -> 0f
            else -> null
        }
    } as GL11
}
