/*
 * Renders a page's widgets as a vertical list and acts as their delegate. Content comes either
 * from the link's inline JSON or from a RestClient fetch, optionally unwrapped from
 * "widget_holder", parsed into a Page, and flattened from groups into one widget list. Each widget
 * is inflated, wired to this delegate, added as a child and recorded with its view in
 * last_widgets, so onDetach can reach it when its view is removed or onDestroy runs. Navigation
 * requests go to the attached PageFragment after link_callback rewrites the link; broadcast,
 * fragment access and error dialogs are only logged.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class LightPageFragment(context: Context, attr: AttributeSet?) : LinearLayout(context, attr), WidgetDelegate {

    private var page_fragment: PageFragment? = null
    /**
     * Identity by default; setLinkCallback swaps it so links can be rewritten before they reach
     * the PageFragment.
     */
    private var link_callback: (Link) -> Link = { it }
    /**
     * Receives the raw response before any "widget_holder" unwrapping.
     */
    var onJsonLoaded: (JSONObject) -> Unit = {}

    fun attachPageFragment(pageFragment: PageFragment) {
        this.page_fragment = pageFragment
    }

    override fun clearWidgetsWithName(string: String) {
    }

    override fun widgetRequestsNavigationToLink(widget: Widget, link: Link) {
        // Copying the mutable property to a local lets the null check smart-cast it.
        val frag = page_fragment
        if (frag != null) {
            frag.widgetRequestsNavigationToLink(widget, link_callback(link))
        } else {
            AlmaLog.e("No pagefragment attached to this system")
        }
    }

    override fun broadcastMessage(message: WidgetMessage) {
        AlmaLog.e("Trying to broadcast from popup")
    }

    override fun getFragment(run: (PageFragment) -> Any) {
        AlmaLog.e("Trying to get fragment from popup")
    }

    override fun showErrorDialogFromString(error: String) {
        AlmaLog.e("Trying to show error dialog")
    }

    /**
     * Holds (view, widget) pairs in child order; onViewRemoved, notifyItemChanged and onDestroy
     * depend on that order and on view identity.
     */
    private var last_widgets: List<Pair<View, Widget>> = listOf()

    fun loadLink(link: Link, activity: Activity, parent_node: Node?, parameters: FormData = FormData()) {
        // Inline content skips the network entirely, so parameters are used only for the fetch.
        val content_holder = link.content
        if (content_holder != null) {
            loadJson(content_holder, activity, parent_node)
            return
        }
        RestClient.getDefaultConnection().get(link, parameters, object: RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                loadJson(response, activity, parent_node)
            }

            override fun fail(error: Exception) {
                error.printStackTrace()
                // On failure the current views are left as they are and only a toast is shown.
                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    fun loadJson(response: JSONObject, activity: Activity, parent_node: Node?) {
        onJsonLoaded(response)
        // Both {"widget_holder":{"page":{...}}} and {"page":{...}} reach the same Page;
        // getJSONObject throws JSONException if "page" is absent.
        val holder = if (response.has("widget_holder")) response.getJSONObject("widget_holder") else response
        val page_object = Page(holder.getJSONObject("page"), parent_node)
        loadPage(page_object, activity)
    }

    fun loadPage(page: Page, activity: Activity) {
        // Widgets of all groups are concatenated in group order, and group boundaries are lost.
        loadWidgets(activity, page.groups.map { it.widgets }.flatten())
    }

    fun loadWidgets(activity: Activity, widgets: List<Widget>) {
        // removeAllViews fires onViewRemoved for each old child while last_widgets still holds the
        // old pairs, so those widgets get onDetach before the list is replaced.
        removeAllViews()
        orientation = VERTICAL
        // Per widget: inflate, set delegate, runBack, onAttach, then addView.
        last_widgets = widgets.map {
            val view = it.runInflate(activity)
            it.delegate = this
            it.runBack(activity, view)
            it.onAttach(view)
            addView(view)
            Pair(view, it)
        }
    }

    override fun onViewRemoved(child: View?) {
        for (view in last_widgets) {
            // Reference equality, so only the widget owning that exact view is detached.
            if (view.first === child) view.second.onDetach(view.first)
        }
    }

    fun setLinkCallback(link_callback: (Link) -> Link) {
        this.link_callback = link_callback
    }

    /**
     * index must match both the child position and last_widgets; the new view gets onAttach and
     * replaces the old one in last_widgets.
     */
    fun notifyItemChanged(activity: Activity, index: Int) {
        // Removal fires onViewRemoved, detaching the old view; an out-of-range index throws here
        // before anything else changes.
        removeViewAt(index)
        val widget = last_widgets.getOrNull(index)?.second
        AlmaLog.d("Replacing widget")
        if (widget != null) {
            val view = widget.runInflate(activity)
            widget.delegate = this
            widget.runBack(activity, view)
            addView(view, index)
            widget.onAttach(view)
            // Only the entry at index is swapped; the others keep their pairs.
            last_widgets = last_widgets.mapIndexed { i, p -> if (i == index) Pair(view, widget) else p }
        }
    }

    fun onDestroy() {
        for (view in last_widgets) {
            view.second.onDetach(view.first)
        }
    }
}
