/*
 * Shows a selectable banner image that opens a link when tapped. configureView preloads that link
 * on every bind before setting the image, and the image name defaults to "unknown" when absent.
 */
package nl.brileto.designtest

import android.view.View

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Small banner widget that opens a link when selected.
 */
internal class SmallAdWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val link = obj.optLink("link")
    val image = obj.getStringWithDefault("image", "unknown")

    override fun viewResourceIdentifier() = R.layout.small_ad_widget

    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
    }


    /**
     * Runs the base selection handling, then opens the same link that configureView preloaded.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
