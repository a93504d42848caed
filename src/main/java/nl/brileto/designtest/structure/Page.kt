/*
 * Builds a page model from a JSON object, with a fallback default for any display setting whose
 * key is missing, and turns nested arrays into menu buttons, widget groups, tabs and actions.
 * Property initializers run top to bottom, so the order of declarations is the order of parsing.
 * formData merges form values from the main groups and then the bottom widgets. The companion
 * finds the page object inside a larger response.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.AppController
import nl.brileto.designtest.MenuIcon
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import org.json.JSONObject

class Page(
    json_argument: JSONObject,
    parent_argument: Node?
) : Node(
    json_argument,
    parent_argument
) {
    /**
     * The JSON is serialized with an indent of 1 before hashing, so equal serialized text always
     * gives an equal hash.
     */
    val contentHash: Int = json_argument.toString(1).hashCode()
    val header_style: String = json_argument.getStringWithDefault("header_style", "small")
    val header_background: String = json_argument.getStringWithDefault("header_background", "default")

    val title: String = json_argument.getStringWithDefault("title", "???")
    val pageType: String = json_argument.getStringWithDefault("page_type", "default")
    val url: String = json_argument.getStringWithDefault("url", "unknown")
    val progress = json_argument.optDouble("progress", 0.0)
    val badge: String = json_argument.getStringWithDefault("badge", "")
    var badge_is_set = false
    val popup: Link = json_argument.optLink("popup")
    var load_more_link: Link = json_argument.optLink("load_more_link")
    var hide_back_button = json_argument.optBoolean("hide_back_button", false)

    var scroll_to_top: Boolean = json_argument.optBoolean("scroll_to_top", false)
    var scroll_to_bottom: Boolean = json_argument.optBoolean("scroll_to_bottom", false)



    // Buttons from the top-right list that should float on Android
    val floatButton: List<MenuIcon> = json_argument.getJSONObjectArray("right_top_button_list").map {
        MenuIcon.createFromJson(it)
    }.filter {
        // Only buttons with floating_android set are kept. The same array is parsed again below,
        // so these are separate MenuIcon instances from those in rightTopButtonList.
        it.floating_android
    }

    val rightTopButton: JSONObject? = json_argument.optJSONObject("right_top_button")
    /**
     * Holds every top-right button, including the floating ones.
     */
    val rightTopButtonList: List<MenuIcon> = json_argument.getJSONObjectArray("right_top_button_list").map {
        MenuIcon.createFromJson(it)
    }



    val leftTopButton: JSONObject? = json_argument.optJSONObject("left_top_button")

    var page_actions_handled = false


    val fill_page = json_argument.optBoolean("fill_page", false)
    val background: String = json_argument.getStringWithDefault("background", "")
    val background_effect: String = json_argument.getStringWithDefault("background_effect", "none")


    /**
     * Each WidgetGroup gets this page as its parent while the page is still being built.
     * Properties declared further down, such as page_tabs, run_queue and searchLink, are not yet
     * set at that moment.
     */
    var groups: List<WidgetGroup> =
        json_argument.getJSONObjectArray("groups").map { WidgetGroup(it, this) }
    var bottom_widgets: List<WidgetGroup> =
        json_argument.getJSONObjectArray("bottom_widgets").map { WidgetGroup(it, this) }
    val page_tabs: List<PageTab> = json_argument.getJSONObjectArray("page_tabs").map { PageTab(it) }

    val page_actions: List<PageAction> = json_argument.getJSONObjectArray("actions").map { PageAction.fromJson(it) }


    /**
     * Main groups are merged first and bottom_widgets second, each with putAll into one FormData.
     * An empty page returns an empty FormData.
     */
    override fun formData(): FormData {
        val result = FormData()
        for(widget in groups) {
            result.putAll(widget.formData())
        }
        for(widget in bottom_widgets) {
            result.putAll(widget.formData())
        }
        return result
    }


    /**
     * Starts empty and is never filled from the JSON.
     */
    val run_queue: ArrayList<Link> = ArrayList()

    val searchPlaceholder: String = json_argument.getStringWithDefault("search_placeholder", "Zoeken")
    val searchLink: Link = json_argument.optLink("search_link")
    val refreshable = json_argument.optBoolean("refreshable", false)

    var is_sub_page = false

    fun printStack() {
        // Logs group names and widget types only when the app runs as the test app. Otherwise it
        // does nothing.
        if(AppController.is_test_app) {
            for(g in groups) {
                AlmaLog.d(" --- GRoup ${g.name}")
                g.widgets.forEach { w ->
                    AlmaLog.d(" ------ WIDGET ${w.widgetType}")
                }
            }
        }
    }

    companion object {
        /**
         * Looks in widget_holder.page first and falls back to a top-level page. It returns null
         * when neither is a JSON object, because optJSONObject yields null for missing or
         * non-object values.
         */
        fun findPageObjectInJson(jsonObject: JSONObject, parent_argument: Node?): Page? {
            var page: Page? = null
            val widget_object = jsonObject.optJSONObject("widget_holder")?.optJSONObject("page")
            if (widget_object != null) {
                page = Page(widget_object, parent_argument)
            } else {
                val page_object = jsonObject.optJSONObject("page")
                if (page_object != null) {
                    page = Page(page_object, parent_argument)
                }
            }
            return page
        }
    }


}
