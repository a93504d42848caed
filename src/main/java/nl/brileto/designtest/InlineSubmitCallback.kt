package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

/**
 * Handles the reply to an inline submit in place: a "page" replaces the (sub) page, otherwise the
 * "groups" replace the groups with the same identifier. Both outcomes dismiss the dialog, broadcast
 * REQUEST_FINALIZED and continue the sequence.
 */
class InlineSubmitCallback(private val activity: Activity, private val dialog: ProgressDialog, private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.dismiss()
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        if (response.has("page")) {
            pageFragment.setNewPageOrSubpage(Page(response.getJSONObject("page"), pageFragment.option_page))
        } else {
            pageFragment.replaceWidgets(response.getJSONObjectArray("groups"))
        }
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        dialog.dismiss()
        error.printStackTrace()
        pageFragment.showErrorDialog(error)
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        ActionHandler.handleOnDone(dep)
    }

}
