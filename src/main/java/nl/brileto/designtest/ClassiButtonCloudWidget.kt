/*
 * Fills the buttons layout with one BadgeIcon per entry of the parsed
 * DataStructureClassiButtonCloudWidget. All the buttons share the style from buttons_style, and
 * each one opens its own link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonCloudWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiButtonCloudWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_button_cloud_widget

    val data = DataStructureClassiButtonCloudWidget(obj)

    override fun configureView(view: View) {
        val holder = view.findViewById<LinearLayout>(R.id.buttons)
        // addView only appends, so the buttons are cleared before they are added again.
        holder.removeAllViews()

        // 10 dp is converted to pixels once and used as every button's right margin, so each
        // button, the last one included, has a gap after it.
        val margin = view.context.convertDpToPixel(10f)
        for (particle in data.buttons) {
            preloadLink(particle.link)
            // The buttons are created in code without attributes, so the layout parameters set
            // below decide their size.
            val button = BadgeIcon(view.context, null)
            button.setBorderParticle(particle, data.buttons_style(this), this)
            button.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = margin }
            // The button itself is passed to openLink together with its link.
            button.onClick { openLink(particle.link, button) }
            holder.addView(button)
        }
    }
}
