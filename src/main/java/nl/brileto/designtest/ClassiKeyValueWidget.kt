/*
 * Shows a row with a title, value, optional subtitle, image and round icon, taking text and styles
 * from the parsed data. If a link is defined the row gets a ripple and opens the link on click. A
 * blank value is shown as "-" in the placeholder color, and an empty subtitle or image and a
 * missing icon are hidden.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiKeyValueWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiKeyValueWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiKeyValueWidget(obj)

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_key_value_widget
    }

    override fun configureView(view: View) {
        // Called whether or not the link is defined; only a defined link makes the row clickable
        // below.
        preloadLink(data.link)

        if (data.link.isDefined()) {
            view.setRipple(this)
            view.onClick { openLink(data.link) }
        }

        if (data.value.isBlank()) {
            view.findViewById<TextView>(R.id.value).text = "-"
            // The value's style is copied with only its text color replaced, so the dash keeps the
            // value's other styling.
            view.find<TextView>(R.id.value).setWidgetStyle(data.value_style(this).copy(text_color = AppColor.placeholderColor(this)))
        } else {
            view.findViewById<TextView>(R.id.value).text = data.value
            view.find<TextView>(R.id.value).setWidgetStyle(data.value_style(this))
        }
        view.findViewById<TextView>(R.id.title).text = data.title
        view.find<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.find<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        // Subtitle and image are hidden when their strings are empty, so the row collapses to
        // title and value.
        view.find<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.length > 0)
        view.find<ImageHolder>(R.id.image).setImage(data.image)
        view.find<ImageHolder>(R.id.image).setIsVisibleBool(data.image.length > 0)

        view.find<View>(R.id.separator).backgroundColor = AppColor.separatorColor(this).toInt()


        if (data.icon != null) {
            val icon_outer = 40f
            val icon_inner = 32f
            view.find<CircleButton>(R.id.icon).outer_size = icon_outer
            view.find<CircleButton>(R.id.icon).inner_size = icon_inner
            view.find<CircleButton>(R.id.icon).setIconParticle(data.icon, this)
            view.find<CircleButton>(R.id.icon).visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so a row without an icon takes no space for it.
            view.find<CircleButton>(R.id.icon).visibility = View.GONE
        }
    }

}
