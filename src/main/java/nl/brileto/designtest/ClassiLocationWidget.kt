/*
 * Builds a location card from a JSON object. The data holder parsed from obj supplies the texts,
 * their styles, the image and the link, and configureView copies them onto the views of the
 * inflated layout. A tap on the card opens the link. The location string is turned into a static
 * map image address by createMapsUrl.
 */
package nl.brileto.designtest

import android.view.View

import kotlinx.android.synthetic.main.classi_location_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiLocationWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiLocationWidget (
        val obj: JSONObject,
        parent: Node?
) : Widget(obj, parent) {
    /**
     * Parsed once, at construction. Each style lookup below is passed this widget.
     */
    val data: DataStructureClassiLocationWidget = DataStructureClassiLocationWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_location_widget
    }

    override fun configureView(view: View) {
        view.header.text = data.header
        view.header.setWidgetStyle(data.header_style(this))

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))

        view.image.setImage(data.image)

        view.line1.text = data.line1
        view.line1.setWidgetStyle(data.line1_style(this))
        view.line2.text = data.line2
        view.line2.setWidgetStyle(data.line2_style(this))

        // preloadLink gets the same link that the click handler later opens.
        preloadLink(data.link)
        view.onClick {
            openLink(data.link)
        }

        view.location.setImage(createMapsUrl(data.location))
    }

    /**
     * The one location string serves as the map center and as the marker position. For example,
     * "52.37,4.89" gives markers "color:blue,size:large|52.37,4.89".
     */
    fun createMapsUrl(location: String): String {
        val params = FormData()

        params.put("center", location)
        params.put("scale", "2")
        params.put("markers", "color:blue,size:large|" + location)
        params.put("zoom", "16")
        params.put("size", "480x300")

        // RestClient.queryStringFromHashmap turns the params into the query part, which is
        // appended after the "?" of the static map endpoint.
        return "https://maps.googleapis.com/maps/api/staticmap?" + RestClient.queryStringFromHashmap(params)
    }
}
