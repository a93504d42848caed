/*
 * Handles the reply to a load-more request that pages in further groups. The next load-more link
 * and the new groups are each read from a nested "page" object when it holds them, else from the
 * top level of the reply. The next link is stored on the sub page, or on the option page if there
 * is none. The groups are appended rather than replacing the current ones, and both outcomes
 * broadcast REQUEST_FINALIZED and call handleOnDone.
 */
package nl.brileto.designtest

import android.app.Activity
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class LoadMoreLinkResponseCallback(private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection, private val activity: Activity) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {

        // Update load more link
        val loadMore =
                if (response.has("page") && response.getJSONObject("page").has("load_more_link")) {
                    response.getJSONObject("page").optLink("load_more_link")
                } else {
                    response.optLink("load_more_link")
                }
        // Load more groups
        val newGroups =
                if (response.has("page") && response.getJSONObject("page").has("groups")) {
                    response.getJSONObject("page").getJSONObjectArray("groups")
                } else {
                    response.getJSONObjectArray("groups")
                }

        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))

        // sub_page wins over option_page; when both are null the new link is dropped, but the
        // groups are still appended.
        val updatePage: Page? = pageFragment.sub_page ?: pageFragment.option_page
        if (updatePage != null) {
            // A missing load_more_link is a no-action link (optLink), so the previous link is never
            // reused after the last batch.
            updatePage.load_more_link = loadMore
        }
        pageFragment.appendWidgets(newGroups)
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        // Failure leaves load_more_link untouched, so the same link stays on the page for another
        // attempt.
        pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        ActionHandler.handleOnDone(dep)
    }

}
