// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): a delivered native ad,
// with its title and cover image. The plain ads of the stand-in have no media (video) element.
package com.smartadserver.android.library.model

import android.view.View

class SASNativeAdElement(val title: String, val coverImage: ImageElement) {

    /** An image of the ad, found at [url]. */
    class ImageElement(val url: String, val width: Int, val height: Int)

    val mediaElement: Any? = null

    /** The view the ad is shown in, as passed to [registerView]. */
    var registeredView: View? = null
        private set

    fun registerView(view: View) {
        registeredView = view
    }
}
