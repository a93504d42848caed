/*
 * Builds a selectable row from a JSON object with a title, subtitle, image and link, and any
 * missing string falls back to empty. When the view is bound, the link is preloaded, blank labels
 * are hidden and the image is set over a light grey background. Selecting the row opens the same
 * link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import kotlinx.android.synthetic.main.my_members_row_widget.view.*

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MyMembersRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier() = R.layout.my_members_row_widget
    override fun isSelectable() = true
    /**
     * When the inherited search text is blank, the title is used instead, so a row with only a
     * title can still be found by search.
     */
    override val searchString get() = super.searchString.ifBlank { title }

    override fun configureView(view: View) {
        preloadLink(link)

        // Shows the label with the text, or hides it when there is no text.
        val configureTextView = fun(textView: TextView, text: String?) {
            // Null or whitespace-only text counts as missing, so the label is set to GONE and
            // gives up its space instead of showing an empty line.
            if(text.isNullOrBlank()) {
                textView.visibility = View.GONE
            } else {
                textView.text = text
                textView.visibility = View.VISIBLE
                textView.setTextColor(colorWithName(Colors.TextColor).toInt())
            }
        }

        configureTextView(view.titleLabel, title)
        configureTextView(view.subtitleLabel, subtitle)

        view.imageView.setBackgroundColor(AppColor.lightgrey().toInt())
        view.imageView.setImage(image)
    }

    override fun onSelect(view: View) {
        super.onSelect(view)

        openLink(link)
    }
}
