/*
 * Fills a widget's images container with one tappable image tile per entry in the data parsed from
 * its JSON. configureView leaves the view untouched, and the tiles are built in setRecyclerSize
 * once the available width is known. Each tile's width is derived from that width, and tapping a
 * tile opens that entry's link.
 */
package nl.brileto.designtest

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiImageScrollWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiImageScrollWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiImageScrollWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_image_scroll_widget
    }

    override fun configureView(view: View) {

    }


    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // Takes off 20dp, then divides by 5.4, so about five tiles fit and a sixth peeks in; e.g.
        // width 1080 with 20dp as 60px gives 1020 / 5.4 ≈ 188.9, truncated to 188px.
        val itemWidth = (width - view.context.convertDpToPixel(20f)) * (1.0 / 5.4)

        // Clearing first keeps repeated size calls from stacking duplicate tiles.
        view.findViewById<LinearLayout>(R.id.images).removeAllViews()

        data.images.map { image ->
            val block = view.context.inflate(R.layout.classi_image_scroll_widget_image)

            var img = block.findViewById<ImageHolder> (R.id.image)
            img.setImage(image.image)

            // Each closure captures its own image entry, so every tile opens its own link.
            block.onClick {
                openLink(image.link)
            }

            block
        }.forEach {

            // Height wraps the content; the 10dp left and top margins come on top of the computed
            // width.
            val lp = LinearLayout.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.leftMargin = view.context.convertDpToPixel(10f)
            lp.topMargin = view.context.convertDpToPixel(10f)
            it.layoutParams = lp
            view.findViewById<LinearLayout>(R.id.images).addView(it)
        }

    }

}
