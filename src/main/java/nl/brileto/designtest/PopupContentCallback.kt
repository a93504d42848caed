/*
 * Fills a popup's head and bottom areas from a JSON page reply. Each area is found in the activity
 * as a LightPageFragment and given the link callback. It is then either loaded with widgets built
 * against basepage and attached to the page fragment, or cleared when the reply has nothing for
 * it. Both views must already be in the activity's layout when invoke runs, because casting a
 * missing (null) view throws.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class PopupContentCallback(
        private val activity: Activity,
        private val linkCallback: (Link) -> Link,
        private val basepage: Page?,
        private val pageFragment: PageFragment
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        val head = activity.findViewById<View>(nl.brileto.landbouwkring.R.id.popupfragment_head) as LightPageFragment
        head.setLinkCallback(linkCallback)

        if (json.has("top_group")) {
            AlmaLog.d("top groep " + json.getJSONObject("top_group").toString(2))
            // The single top_group is wrapped in a list so it goes through the same flatMap over
            // its "widgets" array as the bottom groups.
            val top_groups = listOf(json.getJSONObject("top_group"))
            val widgets = top_groups.flatMap { it.getJSONObjectArray("widgets") }.map { jsonObject ->
                WidgetClassFinder.apply(jsonObject, basepage)
            }
            head.attachPageFragment(pageFragment)
            head.loadWidgets(activity, widgets)
        } else {
            head.removeAllViews()
        }

        val bottom = activity.findViewById<View>(nl.brileto.landbouwkring.R.id.popupfragment_bottom) as LightPageFragment
        bottom.setLinkCallback(linkCallback)

        // Fetch bottom widgets
        var bottom_widgets: List<JSONObject>? = json?.optJSONObject("widget_holder")?.optJSONObject("page")?.getJSONObjectArray("bottom_widgets")
        // Fall back to the bottom widgets of the page itself
        if (bottom_widgets == null) bottom_widgets = json?.optJSONObject("page")?.getJSONObjectArray("bottom_widgets")

        // widget_holder.page is tried first and then page; the bottom area is cleared only when
        // neither yields a list.
        if(bottom_widgets != null) {
            val widgets = bottom_widgets.flatMap { it.getJSONObjectArray("widgets") }.map { jsonObject ->
                WidgetClassFinder.apply(jsonObject, basepage)
            }
            bottom.attachPageFragment(pageFragment)
            bottom.loadWidgets(activity, widgets)
        } else {
            bottom.removeAllViews()
        }
    }
}
