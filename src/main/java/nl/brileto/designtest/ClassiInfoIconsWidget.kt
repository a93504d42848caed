/*
 * Fills a widget that shows a title, a subtitle and up to two icons with captions, and it opens
 * the data's link when the view is tapped. Each text field gets its text first and then its style
 * from the data holder. The chevron is shown only when a link is defined. Each icon slot is either
 * sized and filled from its particle or collapsed when that icon is absent.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_info_icons_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInfoIconsWidget
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiInfoIconsWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_info_icons_widget }
    val data = DataStructureClassiInfoIconsWidget(obj)

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<TextView>(R.id.icon1_text).text = data.icon1Text
        view.findViewById<TextView>(R.id.icon1_text).setWidgetStyle(data.icon1Text_style(this))

        view.findViewById<TextView>(R.id.icon2_text).text = data.icon2Text
        view.findViewById<TextView>(R.id.icon2_text).setWidgetStyle(data.icon2Text_style(this))

        view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))
        view.continue_button.setIsVisibleBool(data.link.isDefined())

        preloadLink(data.link)
        view.onClick { openLink(data.link) }

        // Both icon slots share these sizes, which are assigned before setIconParticle so that
        // they are already in place when the particle is applied.
        val icon_outer = 24f
        val icon_inner = 16f

        // When icon1 is null, the slot is set to GONE rather than INVISIBLE, so it takes up no
        // space in the layout. icon2 follows the same rule.
        if (data.icon1 != null) {
            view.icon1.outer_size = icon_outer
            view.icon1.inner_size = icon_inner
            view.icon1.setIconParticle(data.icon1, this)
            view.icon1.visibility = View.VISIBLE
        } else { view.icon1.visibility = View.GONE }

        if (data.icon2 != null) {
            view.icon2.outer_size = icon_outer
            view.icon2.inner_size = icon_inner
            view.icon2.setIconParticle(data.icon2, this)
            view.icon2.visibility = View.VISIBLE
        } else { view.icon2.visibility = View.GONE }
    }
}
