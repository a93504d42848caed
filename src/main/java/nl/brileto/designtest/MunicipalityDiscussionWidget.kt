/*
 * Displays a titled text block with an image and a tinted icon, built from the widget JSON, and
 * opens its link when selected. Missing title and text show placeholders, and the icon defaults to
 * an info outline icon name.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.view.View
import kotlinx.android.synthetic.main.municipality_discussion_widget.view.*
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class MunicipalityDiscussionWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val text = obj.getStringWithDefault("text", "???")
    val title = obj.getStringWithDefault("title", "???")
    val icon = obj.getStringWithDefault("icon", "md-info-outline")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val mask = obj.optBoolean("mask", true)

    override fun viewResourceIdentifier(): Int {
        return R.layout.municipality_discussion_widget
    }


    override fun isSelectable() = true

    override fun configureView(view: View) {
        // Preloading happens on every configure, before the user selects the widget.
        preloadLink(link)
        view.setBackgroundColor(Color.TRANSPARENT)
        view.titleView.text = title
        view.textView.text = text

        view.imageView.setImage(image)
        // Unlike the image, the icon is tinted with the node's contrast colour, converted to an
        // Android int colour.
        view.iconView.setImage(icon, colorWithName(Node.Colors.ContrastColor).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

}
