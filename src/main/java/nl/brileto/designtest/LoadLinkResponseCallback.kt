/*
 * Handles the reply to a link that reloads widgets in place. On success it replaces the fragment's
 * widgets with the reply's "groups" and then runs any action the reply carries. On failure it
 * shows a generic not-loaded error. In both cases REQUEST_FINALIZED is broadcast and handleOnDone
 * runs.
 */
package nl.brileto.designtest

import android.app.Activity
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class LoadLinkResponseCallback(private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection, private val activity: Activity) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        val newGroups = response.getJSONObjectArray("groups")
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        pageFragment.replaceWidgets(newGroups)
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        ActionHandler.handleOnDone(dep)
    }

}
