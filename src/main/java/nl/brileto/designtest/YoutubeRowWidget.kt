/*
 * Shows a row described by a JSON object: an image, a title, a date and a coloured circular icon
 * button, with colours taken from AppColor for this widget. Fields are read once at construction.
 * configureView fills the youtube_row_widget layout and preloads the link, and selecting the row
 * opens that link.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.view.View
import kotlinx.android.synthetic.main.youtube_row_widget.view.*
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class YoutubeRowWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * When a key is missing, the title shows ??? while icon, image and date default to empty.
     */
    val title = obj.getStringWithDefault("title", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")
    val date = obj.getStringWithDefault("attributed_date", "")
    val link: Link = obj.optLink("link")
    val mask = obj.optBoolean("mask", true)

    override fun viewResourceIdentifier(): Int {
        return R.layout.youtube_row_widget
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        preloadLink(link)

        view.setBackgroundColor(Color.TRANSPARENT)
        view.imageView.setImage(image)

        view.textView.text = title
        view.textView.setTextColor(AppColor.textColor(this).toInt())
        view.dateLabel.text = date
        view.dateLabel.setTextColor(AppColor.textColor(this).toInt())
        view.circleButton.setColoredCircle(AppColor.baseColor(this))
        // The icon is drawn at size 24 in the background colour, over the circle filled with the
        // base colour.
        view.circleButtonIcon.setIcon(icon, 24, AppColor.backgroundColor(this).toInt())
    }

    override fun onSelect(view: View) {
        // The base selection handling runs first, and then the link read from the JSON opens.
        super.onSelect(view)
        openLink(link)
    }

}
