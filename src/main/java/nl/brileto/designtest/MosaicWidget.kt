/*
 * Renders a grid of image buttons, two per row, from the widget JSON's "buttons" array. Each entry
 * is parsed into a Button at construction; configureView clears the host LinearLayout, adds one
 * horizontal row per batch and inflates a labelled image view for each button, preloading its link
 * and opening it on click.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.mosaic_widget_button.view.*
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class MosaicWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Parsed form of one button entry; missing keys fall back to placeholder image and label
     * strings rather than failing.
     */
    class Button(obj: JSONObject) {
        val image: String = obj.getStringWithDefault("image", "unknown")
        val name: String = obj.getStringWithDefault("name", "???")
        val link: Link = obj.optLink("link")
    }

    val buttons: List<Button> = obj.getJSONObjectArray("buttons").map(::Button)

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_widget
    }


    override fun configureView(view: View) {
        val layout = view as LinearLayout
        // Clearing first means repeated configureView calls on the same view rebuild the rows
        // instead of appending to the earlier ones.
        layout.removeAllViews()

        buttons.asSequence().batch(2).forEach { row ->
            val rowLayout = LinearLayout(layout.context)
            rowLayout.orientation = LinearLayout.HORIZONTAL
            rowLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            layout.addView(rowLayout)

            row.forEach { button ->
                preloadLink(button.link)

                val buttonView = layout.context.inflate(R.layout.mosaic_widget_button)
                buttonView.imageView.setImageUrl(button.image, RestClient.imageLoader)
                // Equal weights of 1 share each row's width between its buttons; the 2-pixel
                // margins leave a thin gap between tiles.
                buttonView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f).apply { setMargins(2, 2, 2, 2) }

                buttonView.textView.text = button.name
                buttonView.textView.setTextColor(AppColor.white().toInt())

                buttonView.setOnClickListener { openLink(button.link) }

                rowLayout.addView(buttonView)
            }
        }
    }
}
