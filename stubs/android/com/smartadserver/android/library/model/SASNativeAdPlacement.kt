// Stand-in for the Smart AdServer SDK 6 (com.smartadserver, not served): where a native ad is
// asked for (server base url, site, page and format ids).
package com.smartadserver.android.library.model

class SASNativeAdPlacement(val baseUrl: String, val siteId: Int, val pageId: String, val formatId: Int)
