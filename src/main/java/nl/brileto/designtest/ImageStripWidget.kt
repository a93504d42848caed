/*
 * Lays out image thumbnails in rows of up to four equal-width cells. A tap on any cell opens a
 * full gallery of all the images at that image's position. Images are parsed from the JSON
 * "images" array when the widget is built. `configureView` clears and rebuilds the rows each time
 * it runs. The last row is not padded, so its fewer cells stretch to fill the width.
 */
package nl.brileto.designtest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import org.json.JSONObject

class ImageStripWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    class Image(obj: JSONObject) {
        val image: String = obj.getStringWithDefault("image", "")
        val thumbnail: String = obj.getStringWithDefault("thumbnail", "")
        val title: String = obj.getStringWithDefault("title", "")
    }

    val images: List<Image> = obj.getJSONObjectArray("images").map { Image(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_widget
    }

    override fun configureView(view: View) {
        val layout = view as LinearLayout
        layout.removeAllViews()

        // Up to four images go in each row. With 6 images the second row has 2 cells, each taking
        // half the width.
        val imagesInRows = images.asSequence().batch(4).toList().map { row -> row.toList() }

        imagesInRows.forEach { imagesInRow ->
            val row = LinearLayout(view.context)
            row.orientation = LinearLayout.HORIZONTAL
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            row.layoutParams = lp

            layout.addView(row)

            imagesInRow.forEach { image ->
                val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val elementView = inflater.inflate(R.layout.image_strip_widget_image, null)
                val holder = elementView.findViewById<ImageHolder>(R.id.imageView)
                // The thumbnail is shown when present. Otherwise the full image URL is loaded into
                // the cell.
                holder.setImage(if(image.thumbnail.isBlank()) image.image else image.thumbnail)

                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.setMargins(2, 2, 2, 2)
                lp.weight = 1.0f
                elementView.layoutParams = lp

                elementView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The gallery always gets full image URLs, never thumbnails. `Image` does
                        // not override `equals`, so `indexOf` finds this exact instance and gives
                        // the tapped image's index.
                        MediaServerUtil.openGallery(view.context, images.map { it.image }, images.indexOf(image))
                    }
                })

                row.addView(elementView)
            }
        }
    }
}
