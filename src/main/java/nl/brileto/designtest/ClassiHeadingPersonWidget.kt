/*
 * Shows a person heading: a title, a subtitle, an image tinted from the image style, and a row of
 * small elevated icon buttons separated by spacers. The JSON is wrapped in a data holder at
 * construction, and configureView fills the views from it. A tap anywhere on the view opens a
 * gallery holding only this one image.
 */
package nl.brileto.designtest

import android.support.v13.view.ViewCompat
import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.classi_heading_person_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiHeadingPersonWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiHeadingPersonWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val data = DataStructureClassiHeadingPersonWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_heading_person_widget

    override fun configureView(view: View) {

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        view.subtitle.text = data.subtitle
        view.subtitle.setWidgetStyle(data.subtitle_style(this))

        // The image style's text color is used when it is present; when it is null, the widget's
        // base app color is used instead.
        val textcolor = data.image_style(this).text_color ?: AppColor.baseColor(this)

        view.image.setImage(data.image, textcolor.toInt())

        view.onClick {
            MediaServerUtil.openGallery(view.context, listOf(data.image))
        }

        // Each icon becomes a circle button with a 16 outer and 12 inner size. The sizes are set
        // before the icon particle is applied, and elevation 5 is added afterwards.
        val widgets = data.icons.map {
            val rating_widget = CircleButton(view.context, null)
            rating_widget.inner_size = 12f
            rating_widget.outer_size = 16f
            rating_widget.setIconParticle(it, this)

            ViewCompat.setElevation(rating_widget, 5f)
            rating_widget
        }
        val space = widgets.map {
            View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10)}
        }
        // Each icon is followed by a spacer view
        val combined = widgets.zip(space).flatMap { listOf(it.first, it.second) }
        // The icon row is emptied before the new views are added, so reconfiguring the view does
        // not duplicate icons.
        view.findViewById<LinearLayout>(R.id.iconrow).removeAllViews()
        combined.forEach { view.findViewById<LinearLayout>(R.id.iconrow).addView(it)}
    }
}
