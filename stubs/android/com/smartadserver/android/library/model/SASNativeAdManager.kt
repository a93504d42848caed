// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served). No ad server is asked:
// each request is answered with one plain ad, whose title is made from the placement's ids and
// whose cover image is a placeholder PNG (drawn here, written to the cache dir, loaded by url).
// As with the real SDK, the answer comes asynchronously, on the main looper.
package com.smartadserver.android.library.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class SASNativeAdManager(context: Context, val placement: SASNativeAdPlacement) {

    private val context: Context = context.applicationContext ?: context

    interface NativeAdResponseHandler {
        fun nativeAdLoadingCompleted(nativeAd: SASNativeAdElement)
        fun nativeAdLoadingFailed(e: Exception?)
    }

    /** Answers [handler] on the main looper; [timeout] (ms) is not needed, nothing is waited for. */
    fun requestNativeAd(handler: NativeAdResponseHandler, timeout: Int) {
        Handler(Looper.getMainLooper()).post {
            val ad = try {
                val title = plainAdTitle(placement.siteId, placement.pageId, placement.formatId)
                val bitmap = placeholderBitmap(title, COVER_WIDTH, COVER_HEIGHT)
                val file = File(context.cacheDir, "sas_${placement.siteId}_${Uri.encode(placement.pageId)}_${placement.formatId}.png")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                SASNativeAdElement(title, SASNativeAdElement.ImageElement(Uri.fromFile(file).toString(), COVER_WIDTH, COVER_HEIGHT))
            } catch (e: Exception) {
                handler.nativeAdLoadingFailed(e)
                return@post
            }
            handler.nativeAdLoadingCompleted(ad)
        }
    }

    companion object {
        private const val COVER_WIDTH = 600
        private const val COVER_HEIGHT = 314

        internal fun plainAdTitle(siteId: Int, pageId: String, formatId: Int) = "Ad $siteId / $pageId / $formatId"

        /** A plain placeholder: a colour taken from the title, with the title written on it. */
        internal fun placeholderBitmap(title: String, width: Int, height: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val hue = ((title.hashCode() % 360) + 360) % 360
            canvas.drawColor(Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.35f, 0.85f)))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.WHITE
            paint.textSize = height / 8f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(title, width / 2f, height / 2f + paint.textSize / 3f, paint)
            return bitmap
        }
    }
}
