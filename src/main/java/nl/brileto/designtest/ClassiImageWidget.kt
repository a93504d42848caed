/*
 * Shows a single image in one of two layouts chosen by the shape in the widget's JSON data. A
 * round shape puts the image inside a circular mask over a light grey background. Any other shape
 * shows it in the square holder with dp padding instead. Each branch sets the visibility of both
 * containers, so only one of them shows.
 */
package nl.brileto.designtest

import android.view.View
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiImageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.elements.SquareRelativeLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.padding
import org.json.JSONObject

class ClassiImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiImageWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_image_widget
    }

    override fun configureView(view: View) {

        // Only the exact string "round" picks the circle; any other or missing value falls through
        // to the square layout.
        if (data.shape == "round"){
            view.findViewById<ImageHolder>(R.id.circle_image).backgroundColor = AppColor.lightgrey().toInt()
            view.findViewById<ImageHolder>(R.id.circle_image).setImage(data.image)
            view.findViewById<MaskableFrameLayout>(R.id.mask).visibility = View.VISIBLE
            // The circle drawable serves as the mask that clips the grey-backed image to a round
            // outline.
            view.findViewById<MaskableFrameLayout>(R.id.mask).setMask(R.drawable.simple_circle)
            view.findViewById<SquareRelativeLayout>(R.id.image_holder).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
            // Padding is only applied in the square branch; the circular image gets none.
            view.findViewById<ImageHolder>(R.id.image).padding = view.context.convertDpToPixel(data.padding.toFloat())
            // The mask is hidden here because the layout may hold both containers and this branch
            // uses only the square one.
            view.findViewById<MaskableFrameLayout>(R.id.mask).visibility = View.GONE
            view.findViewById<SquareRelativeLayout>(R.id.image_holder).visibility = View.VISIBLE
        }

    }

}
