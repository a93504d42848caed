/*
 * Builds a group header from a JSON object: a title, a "show more" text and a row of badge buttons
 * that go into either the left or the center container. The JSON is wrapped once in a data holder
 * when the widget is constructed, and configureView copies its values into the inflated layout.
 * The show-more link is preloaded, and a tap anywhere on the view opens it.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.classi_groupheader_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiGroupheaderWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiGroupheaderWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val data = DataStructureClassiGroupheaderWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_groupheader_widget

    override fun configureView(view: View) {

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.show_more_text.text = data.showMoreText
        // The show-more style comes from the data, but copy overrides only its font size to 13 and
        // keeps every other style field as given.
        view.show_more_text.setWidgetStyle(data.showMoreText_style(this).copy(font_size = 13))

        val widgets = data.badges.map {
            CircleButton(view.context, null).apply { setBadgeParticle(it, this@ClassiGroupheaderWidget)}
        }
        // One 10 by 10 spacer is made per badge, so 3 badges give 6 views after zipping, and the
        // last of them is a spacer.
        val space = widgets.map {
            View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10)}
        }
        // Each badge is followed by a spacer view
        val combined = widgets.zip(space).flatMap { listOf(it.first, it.second) }

        preloadLink(data.showMoreLink)
        view.onClick { openLink(data.showMoreLink) }

        // Both containers are hidden and emptied first, so a reused view keeps no badges or
        // visibility from an earlier configuration; only the chosen container is shown again.
        view.left_widgets.visibility = View.GONE
        view.center_widgets.visibility = View.GONE


        view.left_widgets.removeAllViews()
        view.center_widgets.removeAllViews()

        // Any badgePosition other than exactly "left", in any casing or when missing, puts the
        // badges in the center container.
        if (data.badgePosition == "left") {
            combined.forEach { view.left_widgets.addView(it) }
            view.left_widgets.visibility = View.VISIBLE
        } else {
            combined.forEach { view.center_widgets.addView(it) }
            view.center_widgets.visibility = View.VISIBLE
        }
    }
}
