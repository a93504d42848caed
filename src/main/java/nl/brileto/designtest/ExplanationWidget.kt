/*
 * Shows one image above an explanatory text and stretches the view to fill the screen height left
 * by the widgets before it. configureView sets a failure logger, loads the image fit-centered and
 * sets the text. setRecyclerSize computes the height from the views that come before this one in
 * the list.
 */
package nl.brileto.designtest

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ExplanationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val imageUrl = obj.getStringWithDefault("image", "")
    val iconUrl = obj.getStringWithDefault("icon", "")
    val text = obj.getStringWithDefault("text", "")

    override fun viewResourceIdentifier(): Int {
        return R.layout.explanation_widget
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        // The callback is set before setImage, so a failed load logs its URI and exception.
        view.findViewById<ImageHolder>(R.id.imageView).failureCallback = {
            picasso: Picasso, uri: Uri, e: Exception ->
            AlmaLog.d(uri.toString())
            AlmaLog.e(e)
        }

        // A non-blank "image" wins; otherwise "icon" is loaded, even if it is also empty.
        if(!imageUrl.isBlank())
            view.findViewById<ImageHolder>(R.id.imageView).setImage(imageUrl)
        else
            view.findViewById<ImageHolder>(R.id.imageView).setImage(iconUrl)

        view.findViewById<ImageHolder>(R.id.imageView).scaleType = ImageView.ScaleType.FIT_CENTER

        view.findViewById<TextView>(R.id.textfield).text = text
    }


    /**
     * Fills the height left after the preceding widgets, but at least 70% of the width.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {

        AlmaLog.d("width " + width + " height " + height)


        // Only widgets before this one count, and any without a view are skipped; widgets after it
        // are ignored.
        val missing_height = before.map{
            it.view?.height
        }.filterNotNull().sum()
        AlmaLog.d("Missing Height: " + missing_height)

        val h = (width * 0.7).toInt()
        // Example: width 1000, height 1800 and preceding views of 300 and 200 give missing 500 and
        // h 700, so the result is max(700, 1300) = 1300; if they summed to 1500 the result would
        // be max(700, 300) = 700.
        val min_height = Math.max(h, height - missing_height)

        AlmaLog.d("Height " + h + " " + height + " " + missing_height + " " + min_height)

        view.layoutParamsSetSize(width, min_height)
    }
}
