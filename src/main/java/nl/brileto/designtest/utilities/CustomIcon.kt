/*
 * Turns cu- prefixed icon names into bitmaps by downloading an SVG, rendering it and keeping the
 * result in an in-memory cache keyed by the name without its prefix. getBitmap checks the cache
 * first and calls getIconFromServer only on a miss. getIconFromServer runs DownloadSVGTask and
 * blocks until the task ends.
 */
package nl.brileto.designtest.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask

import com.caverock.androidsvg.SVG

import java.io.DataInputStream
import java.net.URL

import nl.brileto.designtest.RestClient

object CustomIcon {

    /**
     * Grows without limit; failed downloads are not stored, so they are tried again on each
     * request.
     */
    val cache = LinkedHashMap<String, Bitmap>()

    fun getBitmap(name : String):Bitmap? {

        // A name shorter than three characters makes substring throw before the prefix check; for
        // example, cu-icons/star.svg yields the link icons/star.svg.
        val type = name.substring(0, 3)
        if (type != "cu-") {
            throw Exception("This is not a custom icon link")
        }
        val link = name.substring(3)

        var icon = cache[link]
        if (icon == null) {
            icon = if (getIconFromServer(link)) cache[link] else null
        }

        return icon
    }

    private fun getIconFromServer(link: String): Boolean {
        val baseUrl = RestClient.baseUrl

        val url = if(link.startsWith("http")){
            URL(link)
        }else {
            // A relative link is appended to the base URL, followed by RestClient's default
            // arguments as a query string.
            URL(baseUrl + link + "?" + RestClient.queryStringFromHashmap(RestClient.defaultArguments()))
        }

        // get() makes the calling thread wait for the background download to finish.
        val icon = DownloadSVGTask(url).execute().get()
        if (icon != null) {
            cache[link] = icon;
            return true;
        } else {
            return false;
        }
    }

    open class DownloadSVGTask(val mUrl: URL) : AsyncTask<Void, Void, Bitmap>() {
        override fun doInBackground(vararg params: Void): Bitmap? {
            var output: Bitmap? = null
            try {
                val inputStream = DataInputStream(mUrl.openStream())
                val svg = SVG.getFromInputStream(inputStream)
                output = Bitmap.createBitmap(svg.documentWidth.toInt(), svg.documentHeight.toInt(),
                        Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                svg.renderToCanvas(canvas)
            } catch (e: Exception) {
                AlmaLog.e(e)
                // Any failure, whether network, parsing or bitmap creation, is logged and turned
                // into null, which getBitmap passes on to its caller.
                output = null
            }

            return output
        }
    }
}
