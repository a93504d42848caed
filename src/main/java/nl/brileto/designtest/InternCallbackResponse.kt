package nl.brileto.designtest

import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

/**
 * Reply to the form data one widget sent: the widget hears that its request is finished, the
 * reply's "actions" are run, and the sequence continues. A failure shows the error dialog.
 */
class InternCallbackResponse(private val widget: Widget, private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        widget.onMessageCall(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from intern callback"))
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        widget.onMessageCall(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from intern callback"))
        pageFragment.showErrorDialog(error)
        ActionHandler.handleOnDone(dep)
    }

}
