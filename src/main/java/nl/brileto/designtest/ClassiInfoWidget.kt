/*
 * Shows a markdown text with an image, preloads the data's link while configuring, and opens that
 * link when the view is tapped.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInfoWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiInfoWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_info_widget }
    val data = DataStructureClassiInfoWidget(obj)

    override fun configureView(view: View) {
		view.findViewById<TextView>(R.id.text).setMarkdown(data.text, this, view.context)

		// The image colour is the image style's text colour, or the app base colour if that is
		// null, converted to an Int.
		view.findViewById<ImageHolder>(R.id.image).setImage(data.image, (data.image_style(this).text_color ?: AppColor.baseColor(this)).toInt())

		preloadLink(data.link);
		view.onClick { openLink(data.link) }
    }
}
