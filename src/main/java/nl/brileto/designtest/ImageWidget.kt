/*
 * Shows one image from the JSON "image" field, and because it is selectable, selecting it opens
 * that URL in a gallery. configureView sets failure logging, placeholder and error drawable on the
 * ImageHolder, then loads the image and sets the scale type.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.ImageView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class ImageWidget(val obj: JSONObject,parent: Node?) : Widget(obj,parent) {
    /**
     * A missing key gives an empty string, which is passed unchanged to both the gallery and
     * setImage.
     */
    val imageUrl: String = obj.getStringWithDefault("image","")

    override fun viewResourceIdentifier(): Int = R.layout.image_widget

    override fun isSelectable(): Boolean {
        return true
    }

    override  fun onSelect(view: View) {
        super.onSelect(view)
        // The gallery gets a single-item list holding only this widget's URL.
        MediaServerUtil.openGallery(view.context, listOf(imageUrl))

    }
    override fun configureView(view: View) {
        // The callback, placeholder and fallback are assigned before setImage runs, so they are
        // already set when the load starts.
        view.findViewById<ImageHolder>(R.id.imageView).failureCallback = { picasso, url, exception ->
            AlmaLog.d(url.toString())
            AlmaLog.e(exception)
        }
        view.findViewById<ImageHolder>(R.id.imageView).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageView).error_fallback = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageView).setImage(imageUrl)
        view.findViewById<ImageHolder>(R.id.imageView).setScaleType(ImageView.ScaleType.FIT_CENTER)
    }
}
