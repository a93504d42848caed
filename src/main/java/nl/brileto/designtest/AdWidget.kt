/*
 * Shows an advertisement, either from the ad server SDK or from a plain title and image given in
 * the JSON. When the link is a NoActionLink whose URL matches the pattern in ubikey, a native ad
 * or a banner is requested asynchronously and the SDK callbacks fill the view. Otherwise, or if
 * the type is unknown, displayNormalAds shows the static content. Both SDK failure callbacks also
 * fall back to displayNormalAds. Tapping the widget opens the JSON link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import com.smartadserver.android.library.SASBannerView
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.model.SASNativeAdManager
import com.smartadserver.android.library.model.SASNativeAdPlacement
import com.smartadserver.android.library.ui.SASAdView
import com.smartadserver.android.library.ui.SASNativeAdMediaView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class AdWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.ad_widget

    /**
     * Returning true lets the widget take taps, which end in onSelect opening the link.
     */
    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        // The link is preloaded on every configure, whether or not an SDK ad takes over the view.
        preloadLink(link)
        // The widget, title, media, image and banner all start visible here, because each branch
        // below only hides what it does not use.
        view.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.titleLabel).visibility = View.VISIBLE
        view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).visibility = View.VISIBLE
        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
        view.findViewById<SASBannerView>(R.id.banner).visibility = View.VISIBLE
        // A false result means no SDK request was started, so the SDK-only views are removed and
        // the JSON title and image are shown instead.
        if(!ubikey(view)) {
            view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).visibility = View.GONE
            view.findViewById<SASBannerView>(R.id.banner).visibility = View.GONE
            displayNormalAds(view)
        }
    }

    /**
     * This is used both as the first choice and as the fallback after a failed SDK load. A blank
     * title hides the label, and a blank title together with a blank image hides the whole widget.
     * The media view is always hidden here, and setImage is called even when the image string is
     * blank.
     */
    fun displayNormalAds(view: View) {
        if (title.isBlank()) {
            view.findViewById<TextView>(R.id.titleLabel).visibility = View.GONE
            if (image.isBlank()) {
                view.visibility = View.GONE
            }
        } else {
            view.findViewById<TextView>(R.id.titleLabel).text = title
            view.findViewById<TextView>(R.id.titleLabel).setTextColor(AppColor.textColor(this).toInt())
        }
        view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).visibility = View.GONE
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)

    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    /**
     * Returns true only when a native or banner request was started. For example, the URL
     * "ubifish_banner_0-12_p-home_0-34" gives type "banner", site 12, page "home" and format 34.
     * Any other link type, a URL that does not fully match, or an unknown type returns false.
     */
    fun ubikey(view: View): Boolean {
        val DEFAULT_BASE_URL = "http://www3.smartadserver.com"
        val r = "ubifish_(\\w+)_\\d+-(\\d+)_.+?-(.+?)_\\d+-(\\d+)".toRegex()
        if(link.equalsType(Link.Types.NoActionLink) && r.matches(link.url)) {
            val match = r.find(link.url)
            val type = match?.groups?.get(1)?.value
            // The site and format groups are digit-only, so toInt succeeds unless the digits
            // exceed Int range, in which case it throws.
            val siteid = match?.groups?.get(2)?.value?.toInt()
            val pageid = match?.groups?.get(3)?.value
            val formatid = match?.groups?.get(4)?.value?.toInt()
            AlmaLog.d("Parameters : site: ${siteid}, page: ${pageid}, format: ${formatid}")
            // The nested let calls only go ahead when all three ids were found. A missing id falls
            // through to the final return false.
            if(type == "native") {
                siteid?.let {
                    pageid?.let {
                        formatid?.let {
                            val mNativeAdPlacement = SASNativeAdPlacement(DEFAULT_BASE_URL, siteid, pageid, formatid)
                            val mNativeAdManager = SASNativeAdManager(this.activity!!, mNativeAdPlacement)

                            // Create handler for the native ad Request response
                            val adResponseHandler = object : SASNativeAdManager.NativeAdResponseHandler {
                                override fun nativeAdLoadingCompleted(nativeAd: SASNativeAdElement) {
                                    AlmaLog.e("Ad loaded")
                                    // The view changes are posted with runOnUiThread. If the
                                    // widget has no activity by then, the ad is dropped silently.
                                    this@AdWidget.activity?.runOnUiThread {

                                        // Register the mediaView to the native ad element
                                        view.findViewById<TextView>(R.id.titleLabel).visibility = View.VISIBLE
                                        view.findViewById<TextView>(R.id.titleLabel).text = nativeAd.title
                                        view.findViewById<ImageHolder>(R.id.imageView).setImage(nativeAd.coverImage.url)

                                        // When the ad has a media element, it plays in the media
                                        // view and the image is hidden. Otherwise the cover image
                                        // stays and the media view is hidden, so only one of the
                                        // two is ever left visible.
                                        if(nativeAd.mediaElement != null) {
                                            view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).setNativeAdElement(nativeAd)
                                            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.GONE
                                        } else {
                                            view.findViewById<ImageHolder>(R.id.imageView).setImage(nativeAd.coverImage.url)
                                            view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).visibility = View.GONE
                                        }
                                        // Registering the whole widget view lets the SDK track it
                                        // for this native ad.
                                        nativeAd.registerView(view)
                                    }
                                }

                                override fun nativeAdLoadingFailed(e: Exception?) {
                                    // Log the error and fall back to the regular ad
                                    AlmaLog.e("Ad error loaded")
                                    AlmaLog.e(e)
                                    // The fallback runs on the UI thread, because displayNormalAds
                                    // changes views.
                                    this@AdWidget.activity?.runOnUiThread { displayNormalAds(view) }
                                }
                            }

                            // Request the ad asynchronously
                            mNativeAdManager.requestNativeAd(adResponseHandler, 5000)
                            // Returning true straight after the request stops configureView from
                            // running displayNormalAds, so until the callback arrives the view
                            // shows whatever the layout already holds.
                            return true
                        }
                    }
                }
            } else if(type == "banner") {
                siteid?.let {
                    pageid?.let {
                        formatid?.let {
                            // The banner loads in place. Its callbacks resize or hide it, and they
                            // swap back to the title and image only on failure.
                            view.findViewById<SASBannerView>(R.id.banner).loadAd(siteid, pageid, formatid, true, "", object : SASAdView.AdResponseHandler {
                                override fun adLoadingCompleted(element: SASAdElement?) {
                                    AlmaLog.d("Loaded an advertisement ${element?.debugInfo}")
                                    val height = view.findViewById<SASBannerView>(R.id.banner).optimalHeight
                                    AlmaLog.d("Height ${height}")
                                    this@AdWidget.activity?.runOnUiThread {
                                        // An optimal height of 0 or less, for example when the SDK
                                        // cannot measure the banner, is replaced with 100 so the
                                        // banner still takes up space.
                                        view.findViewById<SASBannerView>(R.id.banner).layoutParamsSetSize( height = if (height > 0) height else 100)
                                        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.GONE
                                    }
                                }

                                override fun adLoadingFailed(e: Exception?) {
                                    AlmaLog.e(e)
                                    this@AdWidget.activity?.runOnUiThread {
                                        // The banner is hidden, and the label and image it had
                                        // hidden are restored before the static content is drawn.
                                        view.findViewById<SASBannerView>(R.id.banner).visibility = View.GONE
                                        view.findViewById<TextView>(R.id.titleLabel).visibility = View.VISIBLE
                                        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
                                        displayNormalAds(view)
                                    }
                                }
                            })
                            // While the banner loads, only the banner stays visible. These run
                            // before the callback can fire, because they run on the same pass that
                            // started the request.
                            view.findViewById<TextView>(R.id.titleLabel).visibility = View.GONE
                            view.findViewById<SASNativeAdMediaView>(R.id.native_media_view).visibility = View.GONE
                            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.GONE
                            return true
                        }
                    }
                }
            } else {
                // An unknown type only logs and then falls through to return false, so the static
                // ad is shown.
                AlmaLog.e("Ad type '$type' is not found in this ad")
            }
        }
        return false
    }

}
