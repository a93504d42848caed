/*
 * Fills a large heading layout with a title, a subtitle, an image, one badge and a row of floating
 * circle buttons, each of which opens its own link. The JSON is parsed once into a data holder at
 * construction, and configureView copies its fields into the views. The buttons get fixed icon
 * settings and a 1 by 1 fallback layout, are interleaved with spacers, and are added in reverse
 * order.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_heading_large_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiHeadingLargeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiHeadingLargeWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val data = DataStructureClassiHeadingLargeWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_heading_large_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style(this))

        // The image gets red as its color argument, and then the holder's default placeholders are
        // applied on top.
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, AppColor.red().toInt())
        view.image.setDefaultPlaceholders()

        val badge_style = data.badge_style(this)
        view.findViewById<BadgeIcon>(R.id.badge).setParticle(data.badge, badge_style, this)

        // The container is emptied before any buttons are built, so configuring the view again
        // does not stack old buttons.
        view.float_buttons.removeAllViews()
        val widgets = data.buttons.map { badge ->
            val button = CircleButton(view.context, null)

            button.fallback = LinearLayout.LayoutParams(1, 1)

            // Every button gets the same sizes (56 outer, 32 inner, elevation 5). Its colors come
            // from this widget's base color and inverted text color.
            button.setSettings(CircleButton.SettingsIcon(
                    outer_size = 56f,
                    inner_size = 32f,
                    icon = badge.icon,
                    elevation = 5f,
                    text_color = AppColor.baseColor(this),
                    background = AppColor.invertedTextColor(this)))

            // The button itself is passed along with the link when it is tapped.
            button.onClick { openLink(badge.link, button) }
            button
        }
        val space = widgets.map {
            View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10)}
        }
        // Each button is followed by a spacer view
        val combined = widgets.zip(space).flatMap { listOf(it.first, it.second) }
        view.float_buttons.removeAllViews()
        // Reversing the list puts a spacer first and the first button last: buttons A and B become
        // spacer, B, spacer, A.
        combined.reversed().forEach { view.float_buttons.addView(it) }
        view.float_buttons.visibility = View.VISIBLE
    }
}
