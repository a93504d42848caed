// Stand-in for com.thefinestartist.finestwebview.FinestWebView (FinestWebView, not served):
// Builder(context).show(url) opens the stand-in FinestWebViewActivity on that url.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Context
import android.content.Intent

object FinestWebView {

    internal const val EXTRA_URL = "com.thefinestartist.finestwebview.URL"

    class Builder(private val context: Context) {
        fun show(url: String) {
            val intent = Intent(context, FinestWebViewActivity::class.java).putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
