package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.message_row_widget.view.*
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

/// A widget representing a Message
class MessageRowWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    companion object {
        /**
         * Shared by every MessageRowWidget. It holds the link URLs of selected messages, so a row
         * built later with the same URL hides its "new" tag too.
         */
        var permanent_hidden: List<String> = listOf()
    }

    val title: String       //< The message title
    val text: String        //< The message content

    /// Whether to hide the "new" tag
    var hide_new_tag: Boolean

    var parse_links: Boolean    //< Whether to create links from the text
    val ago_text: String        //< Text to describe when the message was created
    val day_text: String        //< Text to describe when the message was created
    val new_text: String        //< Text of the "new" tag
    val maximum_lines: Int      //< Maximum lines of text
    val seen_text_color: AppColor

    val image: String        //< The message image

    val link: Link                //< The link to open when selected

    override var contentHash: Int   //< Includes the seen state

    init {
        title = obj.getStringWithDefault("title", "")
        text = obj.getStringWithDefault("text", "")
        // The "new" tag starts hidden when the message is already marked "seen".
        hide_new_tag = obj.getTruthy("seen", default = false)
        parse_links = obj.getTruthy("parse_links", default = false)
        ago_text = obj.getStringWithDefault("ago_text", "")
        day_text = obj.getStringWithDefault("day_text", "")
        new_text = obj.getStringWithDefault("new_text", "New")
        maximum_lines = obj.optInt("maximum_lines", 100)
        seen_text_color = obj.optColor("seen_text_color", AppColor.white())

        image = obj.getStringWithDefault("image", "unknown")
        link = obj.optLink("link")
        
        // Adds 1 when seen and 2 when unseen, so the two states of the same message give different
        // hashes.
        contentHash = super.contentHash + (if (hide_new_tag) 1 else 2)
    }

    /// The layout that represents this item
    /// - returns: R.layout.message_row_widget
    override fun viewResourceIdentifier() = R.layout.message_row_widget

    override fun isSelectable() = true
    override fun separator_default(): Boolean {
        return true
    }

    /// Configure the reusable view
    override fun configureView(view: View) {
        preloadLink(link)

        var ripple_color = AppColor.transparent()

        val ripple = Ripple.getAdaptiveRippleDrawable(ripple_color, colorWithName(Colors.HighlightColor))
        view.background = ripple

        view.imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
        view.imageView.setImage(this.image)

        view.newLabel.textColor = seen_text_color.toInt()
        view.newLabel.setText(new_text)

        view.newLabel.setColoredPill(AppColor.contrastColor(this), 10f)

        // The tag is hidden when either this message is seen or its URL was selected earlier in
        // any row.
        if (this.hide_new_tag || permanent_hidden.contains(link.url)) {
            view.newLabel.visibility = View.GONE
        } else {
            view.newLabel.visibility = View.VISIBLE
        }

        // INVISIBLE keeps the link indicator's space in the layout, so rows with and without links
        // line up.
        if (link.isUndefined()) {
            view.link.visibility = View.INVISIBLE
        } else {
            view.link.visibility = View.VISIBLE
            view.link.setColorFilter(AppColor.contrastColor(this).toInt())
        }

        // A value of zero or less means no configured limit, for example 0 gives 1000 lines.
        if (maximum_lines > 0) {
            view.textLabel.maxLines = maximum_lines
        } else {
            view.textLabel.maxLines = 1000
        }

        view.textLabel.createLinkableText(this.text, parse_links, AppColor.linkColor(this))
        view.textLabel.setTextColor(AppColor.textColor(this).toInt())

        view.configureLabel(nl.brileto.landbouwkring.R.id.titleLabel, this.title, colorWithName(Colors.TextColor).toInt())
        view.configureLabel(nl.brileto.landbouwkring.R.id.dateLabel, this.day_text, colorWithName(Colors.TextColor).toInt())

        view.configureLabel(nl.brileto.landbouwkring.R.id.time_ago, this.ago_text, colorWithName(Colors.TextColor).toInt())
    }

    /// Select the view
    ///
    /// - parameter view: The view that represents the touched Widget
    override fun onSelect(view: View) {
        super.onSelect(view)

        // The label is hidden at once, before the link opens. hide_new_tag and permanent_hidden
        // keep it hidden when the view is configured again.
        view.newLabel.visibility = View.GONE
        hide_new_tag = true
        // Each selection appends to the list, so a URL may appear more than once. contains() gives
        // the same result either way.
        permanent_hidden += link.url

        openLink(link)
    }

    /// Set the size of the Widget
    ///
    /// This can be used to adjust elements within the Widget according to width/height
    ///
    /// - parameter width: The allocated width
    /// - parameter height: The allocated height (not yet supported)
    /// - parameter before: Widgets before this widget in the tree
    /// - parameter after: Widgets after this widget in the tree
    /// - parameter view: The view that represents the Widget (useful for subviews)
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {

        view.message_row_holder.layoutParamsSetSize(width)
    }

}
