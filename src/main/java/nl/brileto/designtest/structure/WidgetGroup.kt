/*
 * Builds a group node from a JSON object. Header settings are read into fields, and the "widgets"
 * array becomes child widgets, each created with this group as parent. replaceWidget and
 * deleteWidget swap in a new child list instead of changing the old one. formData merges the
 * children's form data in list order. configureView fills a header layout with the upper-cased
 * name, colours, an optional icon and an optional right-top button, and hides the header when
 * header_type is "none".
 */
package nl.brileto.designtest.structure

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.TextFieldWidget
import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class WidgetGroup(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val identifier: String = obj.getStringWithDefault("identifier", "every_group")
    var widgets: List<Widget>
    class BtnWidget(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val icon = obj.getStringWithDefault("icon", "md-settings")
        val image = obj.getStringWithDefault("image", "")
        val link = obj.optLink("link")
        val mask = obj.optBoolean("mask")
        val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)
    }
    /**
     * Stays null when "right_top_button" is missing or not an object, and configureView then hides
     * the action button.
     */
    val rightTopButton = (obj.optJSONObject("right_top_button")?.let { BtnWidget(it) })
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val headerType = obj.getStringWithDefault("header_type", "default")
    /**
     * Defaults to -1 when "tab" is absent.
     */
    val tabGroup = obj.optInt("tab", -1)
    var group_hidden = obj.optBoolean("hidden", false)

    init {
        // Any exception while building the children replaces the whole list with one text field
        // widget showing the error message, so widgets is always assigned.
        widgets = try {
            obj.getJSONObjectArray("widgets").map { WidgetClassFinder.apply(it, this) }
        } catch (e: Exception) {
            e.printStackTrace()
            listOf(TextFieldWidget(JSONObject().apply { put("widget-type", "text_field_widget"); put("text", "Error found in the data from the server " +e.message) }, this))
        }
    }

    override fun formData(): FormData {
        return FormData().apply {
            // Children are merged in order, so for a plain name the last child wins, while names
            // ending in "[]" collect every child's values.
            widgets.forEach { this.putAll(it.formData()) }
        }
    }

    /**
     * Replace a widget in a group[source] with a new widget[replacement]
     */
    fun replaceWidget(source: Widget, replacement: Widget) {
        // Uses equality, so every element equal to source is replaced, and the list is unchanged
        // if none matches.
        widgets = widgets.map {
            if (it == source) {
                replacement
            } else {
                it
            }
        }
    }

    /**
     * Removes every widget with the content hash of [source] and returns the list as it was before.
     */
    fun deleteWidget(source: Widget): List<Widget> {
        val oldGroup = widgets
        // Matches on contentHash rather than identity, so any other widget with the same hash is
        // removed too.
        widgets = oldGroup.filter { it.contentHash != source.contentHash }
        AlmaLog.d("DELETE WIDGET ${oldGroup.size} new ${widgets.size}")
        return oldGroup
    }

    override fun viewResourceIdentifier() = R.layout.header

    override fun isSelectable() = false
    override fun configureView(view: View) {
        val background_color = AppColor.headerBackgroundColor(this)
        val text_color = AppColor.headerTextColor(this)

        // In this mode the title gets a 16dp left and 10dp bottom margin, converted to pixels for
        // the current density.
        if (AppController.is_classi) {
            val lp = view.findViewById<TextView>(R.id.textview).layoutParams as RelativeLayout.LayoutParams
            lp.leftMargin = view.context.convertDpToPixel(16f)
            lp.bottomMargin = view.context.convertDpToPixel(10f)
            view.findViewById<TextView>(R.id.textview).layoutParams = lp
        }

        view.setBackgroundColor(background_color.toInt())

        view.findViewById<TextView>(R.id.textview).text = name.toUpperCase()
        view.findViewById<TextView>(R.id.textview).setTextColor(text_color.toInt())
        val action_button = view.findViewById<LinearLayout>(R.id.edit_icon)
        val action_button_icon = view.findViewById<ImageHolder>(R.id.edit_icon_image)

        // With a button, the button gets a ripple background and its icon in the separator colour,
        // and a click opens its link. Without one, the button is set to GONE.
        rightTopButton?.let { button ->
            action_button.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(),colorWithName(Node.Colors.ContrastColor))
            action_button_icon.setImage(button.icon, colorWithName(Node.Colors.SeparatorColor).toInt())
            action_button.setOnClickListener {
                openLink(button.link)
            }
        } ?: kotlin.run {
            action_button.visibility = View.GONE
        }

        if(!icon.isBlank())
            view.findViewById<ImageHolder>(R.id.header_icon).setImage(icon, colorWithName(Node.Colors.SeparatorColor).toInt())
        else
            view.findViewById<ImageHolder>(R.id.header_icon).visibility = View.GONE

        // This runs last, so the view is fully configured even when the header is hidden.
        view.setIsVisibleBool(headerType != "none")
    }
}
