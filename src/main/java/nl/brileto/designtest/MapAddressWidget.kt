/*
 * Reads title, address, image, icon and link once at construction. configureView fills
 * map_address_widget with a ripple, and onSelect opens the link after the base selection handling.
 */
package nl.brileto.designtest

import android.view.View

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * An address with a pin icon under an optional map image. A tap opens link.
 */
class MapAddressWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val address = obj.getStringWithDefault("address", "")
    val image = obj.getStringWithDefault("image", "")
    /**
     * The icon defaults to "md-pin", while the other texts default to empty.
     */
    val icon = obj.getStringWithDefault("icon", "md-pin")
    val link: Link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.map_address_widget
    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)
        view.setRipple(this)

        val map = view.findViewById<ImageHolder>(R.id.map_address_image)
        // A blank image hides the map view, but setImage is still called with the blank value.
        map.visibility = if (image.isBlank()) View.GONE else View.VISIBLE
        map.setImage(image)
        // The pin icon is drawn at size 24 in the contrast colour; both labels below use the
        // node's text colour.
        view.findViewById<ImageHolder>(R.id.map_address_icon).setIcon(icon, 24, AppColor.contrastColor(this))

        view.configureLabel(R.id.map_address_title, title, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(R.id.map_address_text, address, colorWithName(Node.Colors.TextColor).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
