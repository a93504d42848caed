/*
 * Renders one comment as a selectable row with an image, the message text, the author's name and a
 * relative date, all read once from the JSON object at construction. configureView binds these
 * into the reaction_row_widget layout using colors that AppColor resolves for this widget, and
 * selecting the row opens the author's link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Comment row widget.
 */
internal class ReactionRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val author = obj.getStringWithDefault("source_name", "")
    val authorLink = obj.optLink("source_link")

    val text = obj.getStringWithDefault("message", "")
    val image = obj.getStringWithDefault("image", "unknown")
    val date = obj.getStringWithDefault("relative_date", "")

    /**
     * Read with getTruthy, defaulting to false, and passed to createLinkableText together with the
     * widget's link color.
     */
    var parse_links = obj.getTruthy("parse_links", false)


    override fun viewResourceIdentifier() = R.layout.reaction_row_widget

    /**
     * Returning true lets the row be selected, which routes taps to onSelect.
     */
    override fun isSelectable() = true

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)

        view.findViewById<TextView>(R.id.textLabel).createLinkableText(text, parse_links, AppColor.linkColor(this))
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())

        view.configureLabel(R.id.authorLabel, author, AppColor.textColor(this).toInt())
        view.configureLabel(nl.brileto.landbouwkring.R.id.dateLabel, date, AppColor.textColor(this).toInt())
    }


    override fun onSelect(view: View) {
        super.onSelect(view)
        // Runs the base selection handling first, then opens the link read from source_link.
        openLink(authorLink)
    }
}
