/*
 * Builds a full-size overlay with two children: a description strip pinned to the bottom, and a
 * share icon in the top end corner. The strip stays hidden until setDescription gets non-blank
 * text. The click listener reads shareUrl only when the icon is tapped, so setShareURL can change
 * the URL at any time before a tap.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setIsVisibleBool

/**
 * Drawn over the full-screen image viewer: the shown image's description along the bottom and a
 * share button that offers the image's URL to other apps. Touches elsewhere reach the viewer.
 */
class ImageOverlayView(context: Context) : FrameLayout(context) {

    private val description = TextView(context)
    /**
     * Empty until setShareURL is called; the share intent always carries whatever value this holds
     * at the moment of the tap.
     */
    private var shareUrl = ""

    init {
        val padding = context.convertDpToPixel(16f)
        description.setTextColor(Color.WHITE)
        description.setBackgroundColor(0x80000000.toInt())
        description.setPadding(padding, padding, padding, padding)
        description.setIsVisibleBool(false)
        addView(description, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        val share = ImageView(context)
        share.setPadding(padding, padding, padding, padding)
        share.setImageDrawable(IconFactory.getDrawable(context, "md-share", 24, Color.WHITE))
        share.setOnClickListener {
            // The URL goes out as plain text under EXTRA_TEXT and is sent through a chooser, so
            // the person picks the receiving app.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareUrl)
            context.startActivity(Intent.createChooser(intent, null))
        }
        addView(share, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setDescription(text: String) {
        description.text = text
        // Blank text, meaning empty or whitespace only, hides the strip rather than showing an
        // empty bar.
        description.setIsVisibleBool(text.isNotBlank())
    }

    fun setShareURL(url: String) {
        shareUrl = url
    }
}
