// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): a delivered banner ad.
package com.smartadserver.android.library.model

class SASAdElement(val siteId: Int, val pageId: String, val formatId: Int, val target: String, val width: Int, val height: Int) {
    val debugInfo: String
        get() = "plain ad: site $siteId, page $pageId, format $formatId, target '$target', ${width}x$height"
}
