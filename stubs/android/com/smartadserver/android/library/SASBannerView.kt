// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): a banner view. No ad
// server is asked: loadAd shows one plain ad (a placeholder image with a title made from the
// site, page and format ids) and answers the handler asynchronously on the main looper.
package com.smartadserver.android.library

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASNativeAdManager
import com.smartadserver.android.library.ui.SASAdView

class SASBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SASAdView(context, attrs) {

    fun loadAd(siteId: Int, pageId: String, formatId: Int, master: Boolean, target: String, handler: AdResponseHandler) {
        Handler(Looper.getMainLooper()).post {
            val element = try {
                val title = SASNativeAdManager.plainAdTitle(siteId, pageId, formatId)
                val bitmap = SASNativeAdManager.placeholderBitmap(title, BANNER_WIDTH, BANNER_HEIGHT)
                val image = ImageView(context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                image.setImageDrawable(BitmapDrawable(resources, bitmap))
                removeAllViews()
                addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                SASAdElement(siteId, pageId, formatId, target, BANNER_WIDTH, BANNER_HEIGHT)
            } catch (e: Exception) {
                handler.adLoadingFailed(e)
                return@post
            }
            currentAdElement = element
            handler.adLoadingCompleted(element)
        }
    }

    /** The height (px) that shows the loaded ad at this view's width, or 0 before an ad has loaded. */
    val optimalHeight: Int
        get() {
            val ad = currentAdElement ?: return 0
            return if (width > 0) width * ad.height / ad.width
            else (ad.height * resources.displayMetrics.density).toInt()
        }

    companion object {
        private const val BANNER_WIDTH = 320
        private const val BANNER_HEIGHT = 50
    }
}
