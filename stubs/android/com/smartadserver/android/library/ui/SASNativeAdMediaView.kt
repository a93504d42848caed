// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): the view that plays a
// native ad's media. The stand-in's plain ads have no media, so it only keeps the ad it is given.
package com.smartadserver.android.library.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.smartadserver.android.library.model.SASNativeAdElement

class SASNativeAdMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var nativeAdElement: SASNativeAdElement? = null
        private set

    fun setNativeAdElement(element: SASNativeAdElement) {
        nativeAdElement = element
    }
}
