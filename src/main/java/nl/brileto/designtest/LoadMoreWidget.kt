/*
 * Shows a "Load More.." button with its spinner visible and opens its link automatically the first
 * time its view is configured.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.button_widget.view.*
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class LoadMoreWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val link = obj.optLink("link")
    /**
     * Set after the first configure and never reset, so re-inflating this widget only redraws the
     * spinner and doesn't open the link again.
     */
    var busy = false

    override fun viewResourceIdentifier(): Int {
        return R.layout.button_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)
        view.textView.text = "Load More.."
        view.textView.setTextColor(AppColor.textColor(this).toInt())
        view.loading.visibility = View.VISIBLE

        // Open the link only once, as soon as the view is first shown
        if (!busy) {
            openLink(link)
            busy = true
        }
    }

    /**
     * Only defers to the base behaviour.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
    }
}
