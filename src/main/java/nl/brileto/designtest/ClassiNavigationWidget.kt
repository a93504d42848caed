/*
 * Builds a navigation row from a JSON object: a title, an optional icon and a link. The title
 * color comes from data.baseStyle rather than from the title style. A tap opens the link, and the
 * row asks for the separator default.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.view.View

import kotlinx.android.synthetic.main.classi_navigation_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiNavigationWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiNavigationWidget (
        val obj: JSONObject,
        parent: Node?
) : Widget(obj, parent) {
    val data: DataStructureClassiNavigationWidget = DataStructureClassiNavigationWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_navigation_widget
    }

    /**
     * Overrides the base Widget default with true.
     */
    override fun separator_default(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        // When baseStyle is true the app base color is used, otherwise the app text color. It is
        // applied after setWidgetStyle, so it replaces any text color from the title style.
        val color = if (data.baseStyle) AppColor.baseColor(this) else AppColor.textColor(this)

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        view.title.textColor = color.toInt()

        // When there is no icon, view.icon is left untouched. Neither its visibility nor its image
        // is changed here.
        if (data.icon != null) {
            // An icon without a background color gets a transparent background.
            val bg_color = data.icon.backgroundColor?.toInt() ?: Color.TRANSPARENT
            // Shadows the outer color. The icon's own color wins, otherwise the title color is
            // used.
            val color = data.icon.color ?: color

            view.icon.backgroundColor = bg_color
            view.icon.setIcon(data.icon.icon, 40, color)
        }

        preloadLink(data.link)
        view.onClick {
            openLink(data.link)
        }
    }
}
