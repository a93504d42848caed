/*
 * Loads typefaces from app assets by file name and keeps each one in a process-wide map, so repeat
 * requests return the same instance. A failed load is logged, returns null and is not cached, so
 * it will be tried again.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Typeface
import java.util.HashMap

/**
 * Cache loading files. Saves memory and large files are loaded quicker.
 */
object FontCache {

   private val fontCache = HashMap<String, Typeface>()

   fun getTypeface(fontname: String, context: Context): Typeface? {
        var tf = fontCache[fontname]
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.assets, fontname)
            } catch (e: Exception) {
                AlmaLog.e(e)
                return null
            }
            fontCache.put(fontname, tf)
        }
        return tf
    }
}
