/*
 * Renders an explanation block with an optional image, a title, a text and an optional
 * call-to-action button, each styled from a data holder built once from the JSON. setRecyclerSize
 * then gives the view a height that is at least 70% of its width. The height also stretches to
 * fill whatever the widgets placed before it leave of the available height.
 */
package nl.brileto.designtest

import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.classi_explanation_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiExplanationWidget
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiExplanationWidget(val obj:JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_explanation_widget

    val data = DataStructureClassiExplanationWidget(obj)

    override fun configureView(view: View) {
        // Failed image loads are only logged, with the URI and then the exception. The image view
        // is not hidden on failure.
        view.imageView.failureCallback = { picasso: Picasso, uri: Uri, exception: Exception ->
            AlmaLog.d(uri.toString())
            AlmaLog.e(exception)
        }

        // isBlank also treats a whitespace-only image value as absent, so the image view is
        // removed from the layout.
        if (!data.image.isBlank()) {
            view.imageView.setImage(data.image)
            view.imageView.visibility = View.VISIBLE
        } else {
            view.imageView.visibility = View.GONE
        }

        view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)

        view.text.text = data.text
        view.text.setWidgetStyle(data.text_style(this))

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        // When the JSON has no button, the whole holder is hidden, so no empty button row is left
        // behind.
        val button = data.button
        if (button != null) {
            preloadLink(button.link)
            view.button.text = button.title
            view.button.onClick {
                openLink(button.link)
            }
            view.button.setWidgetStyle(data.button_style(this))

            val background_color = data.button_style(this).background_color
            // The button style's own background colour wins. The app highlight colour is used only
            // when the style sets none.
            val color = background_color ?: AppColor.highlightColor(this)
            view.button.setRoundedBackground(color, border_radius = 100f)
            view.button_holder.visibility = View.VISIBLE
        } else {
            view.button_holder.visibility = View.GONE
        }
    }

    /**
     * This override does not call super. The size is set here alone.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        AlmaLog.d("width $width height $height")

        // Sums the heights of the earlier widgets. Widgets whose view is still null count as
        // nothing.
        val missing_height = before.map { item -> item.view?.height }.filterNotNull().sum()

        AlmaLog.d("Missing Height: $missing_height")

        // Worked example: a width of 1000 gives 700 here. With a height of 2000 and 500 used
        // above, 1500 is left and wins. With 1500 used above, only 500 is left, so 700 is used.
        val preferredHeight = (width * 0.7).toInt()

        val totalHeight = Math.max(preferredHeight, height-missing_height)
        AlmaLog.d("Height $preferredHeight $height $missing_height $totalHeight")

        view.layoutParamsSetSize(width, totalHeight)
    }
}
