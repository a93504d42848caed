/*
 * Shows an announcement title and its time string from the widget JSON, and opens the optional
 * link when the widget is selected; the ripple touch feedback is added only when that link is
 * defined.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class MunicipalityAnnouncementWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * The "time" key feeds the dateField text as given, with no date parsing; missing keys leave
     * both fields empty.
     */
    val date = obj.getStringWithDefault("time", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.municipality_announcement_widget
    }

    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)
        if (link.isDefined())
            view.setRipple(this)

        (view.findViewById<View>(R.id.dateField) as TextView).text = date
        (view.findViewById<View>(nl.brileto.landbouwkring.R.id.titleView) as TextView).text = title
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
