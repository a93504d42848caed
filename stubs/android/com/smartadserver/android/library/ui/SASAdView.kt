// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): the base view of
// banner ads and its load callback.
package com.smartadserver.android.library.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.smartadserver.android.library.model.SASAdElement

open class SASAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface AdResponseHandler {
        fun adLoadingCompleted(element: SASAdElement?)
        fun adLoadingFailed(e: Exception?)
    }

    /** The ad shown, once one has loaded. */
    var currentAdElement: SASAdElement? = null
        protected set
}
