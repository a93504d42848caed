/*
 * Shows a photo album tile with its image as the background, the name and a "date - (count)"
 * subtitle in white, a ripple overlay, and a button with a gradient in the node's contrast color
 * that carries the icon. Selecting the tile opens link, which configureView preloads first.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.*
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class PhotoAlbumWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Falls back to "???" so the title has text even when name is missing.
     */
    val name: String = obj.getStringWithDefault("name", "???")
    val icon: String = obj.getStringWithDefault("icon", "")
    val date : String = obj.getStringWithDefault("date", "")
    /**
     * Read as an integer and stored as text, so a missing count shows as "0".
     */
    val count: String = obj.optInt("count", 0).toString()
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val mask: Boolean = obj.optBoolean("mask", true)

    override fun viewResourceIdentifier(): Int {
        return R.layout.photo_album_widget
    }

    override fun isSelectable() : Boolean {
        return true
    }

    override fun configureView(view: View) {

        preloadLink(link)

        view.setBackgroundColor(Color.TRANSPARENT)

        view.findViewById<ImageHolder>(R.id.backgroundAlbumView).apply {
            setImage(image)
        }

        view.findViewById<TextView>(R.id.titleLabel).setLabelOrHide(name, AppColor.white())

        // The subtitle is built even when parts are missing: with date "" and count 0 it reads " -
        // (0)".
        view.findViewById<TextView>(R.id.subtitleLabel).setLabelOrHide(date + " - (" + count + ")", AppColor.white())


        // Add an adaptive ripple effect to the View

        var rippleAnimation: Drawable = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Node.Colors.ContrastColor))


        // The ripple built from transparent and the contrast color goes on the ripple_effect
        // child, not on the root view.
        view.findViewById<View>(R.id.ripple_effect).background = rippleAnimation

        view.findViewById<RelativeLayout>(R.id.nextAlbumButton).setGradientBackgroundColor(AppColor.contrastColor(this))

        view.findViewById<ImageHolder>(R.id.nextAlbumButtonLabel).setIcon(icon, 10, AppColor.white().toInt())
    }

    /**
     * Selection opens the same link that configureView preloaded.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
