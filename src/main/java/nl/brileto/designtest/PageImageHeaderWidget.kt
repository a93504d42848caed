/*
 * Builds a header widget from a JSON node, reading its fields once at construction; configureView
 * then sizes the inflated layout, colours and fills its labels, and shows the optional background
 * and foreground images.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.page_image_header_widget.view.*

import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setLabelOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class PageImageHeaderWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Missing keys default to empty strings, which configureView uses to skip the background and
     * hide the image.
     */
    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    val image = obj.getStringWithDefault("image", "")
    val background = obj.getStringWithDefault("background", "")
    val header_type = obj.getStringWithDefault("header_type", "normal")


    override fun viewResourceIdentifier(): Int = R.layout.page_image_header_widget

    override fun configureView(view: View) {
        val layout_params = view.rel_header_holder.layoutParams
        // Only the value big gives a 400 dp header; normal, the default, or any other value gives
        // 150 dp, converted to pixels for the layout params.
        layout_params.height = view.context.convertDpToPixel(
                if (header_type == "big") {
                    400
                } else {
                    150
                }.toFloat())
        // Reassigning the params makes the view apply the changed height.
        view.rel_header_holder.layoutParams = layout_params

        view.titleLabel.setTextColor(AppColor.white().toInt())
        view.subtitleLabel.setTextColor(AppColor.white().toInt())
        view.titleLabel.setLabelOrHide(title)
        view.subtitleLabel.setLabelOrHide(subtitle)

        if (background.isNotEmpty()) {
            view.backgroundView.setImage(background)
            // Tapping anywhere on the header opens the gallery with the background image as its
            // only entry.
            view.rel_header_holder.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    MediaServerUtil.openGallery(view.context, listOf(
                            background))
                }
            })
        }

        if (image.isNotBlank()) {
            view.imageView.visibility = View.VISIBLE
            view.imageView.setImage(image)
        } else {
            view.imageView.visibility = View.GONE
        }

    }


}
