/*
 * Shows a label next to a themed button whose click opens a link. Its text, button text, icon and
 * link are read once from the JSON when the widget is constructed. On each configureView, the link
 * is preloaded, the button text and icon take the node's base color, the texts are set, and the
 * click listener is installed.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.like_button_row_widget.view.*
import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class LikeButtonRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.like_button_row_widget
    }

    /**
     * Missing keys show the literal "???".
     */
    val text = obj.getStringWithDefault("text", "???")
    val buttonText = obj.getStringWithDefault("buttontext", "???")
    val icon = obj.getStringWithDefault("icon", "fa-thumbs-o-up")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        // Preloading runs on every configure, before any click can happen.
        preloadLink(link)
        view.button.setRipple(this)

        view.button.setTextColor(colorWithName(Node.Colors.BaseColor).toInt())
        view.button.applyButtonIcon(icon, colorWithName(Node.Colors.BaseColor).toInt())

        view.button.text = buttonText
        view.label.text = text

        view.button.setOnClickListener {
            openLink(link)
        }
    }
}
