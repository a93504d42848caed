package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

/**
 * Reply to a submit of the main page and sub page together: the returned "page" replaces the
 * (sub) page and the reply's "actions" are run.
 */
class ChainSubmitResponse(private val activity: Activity, private val pageFragment: PageFragment, private val link: Link, private val dialog: ProgressDialog, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.dismiss()
        AlmaLog.d("Chain submit done: " + link.url)
        if (response.has("page")) {
            pageFragment.setNewPageOrSubpage(Page(response.getJSONObject("page"), pageFragment.option_page))
        }
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        dialog.dismiss()
        pageFragment.showErrorDialog(error)
        ActionHandler.handleOnDone(dep)
    }

}
