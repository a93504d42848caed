/*
 * Handles the server reply to an inline widget request. On success it builds a replacement widget
 * from the reply's "widget" object, swaps it into the parent group and re-applies the option page.
 * On failure it shows the error. Both paths dismiss the progress dialog, broadcast
 * REQUEST_FINALIZED and call handleOnDone, so the caller's completion step runs once per response.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InternWidgetResponseCallback(private val optionWidget: Widget, private val dialog: ProgressDialog, private val pageFragment: PageFragment,  private val activity: Activity,  private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        val jsonObject = response.getJSONObject("widget")
        val replacement = WidgetClassFinder.apply(jsonObject, optionWidget.parent)
        dialog.dismiss()
        val parent = optionWidget.parent
        // If the parent is not a WidgetGroup, the replacement is built but never inserted, yet the
        // page is still re-applied below.
        if (parent is WidgetGroup) {
            parent.replaceWidget(optionWidget, replacement)
        }

        if (pageFragment.option_page != null)
            pageFragment.applyPage(pageFragment.option_page!!)
        else {
            pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        }
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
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
