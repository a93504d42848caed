package nl.brileto.designtest

import android.app.Activity
import org.json.JSONObject

/**
 * The widget is already gone locally; when the server refuses the delete, reset puts it back and
 * the error is shown.
 */
class DeleteWidgetResponse(private val pageFragment: PageFragment, private val reset: ResetWidgetsAction, private val activity: Activity, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        reset()
        pageFragment.showErrorDialog(error)
        ActionHandler.handleOnDone(dep)
    }

}
