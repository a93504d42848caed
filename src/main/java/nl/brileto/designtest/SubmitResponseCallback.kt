/*
 * Handles the reply to a form submit. On success it builds a Page from "page" with the current
 * option page, shows it through setNewPageOrSubpage and goes to LoginActivity in a fresh task when
 * the reply carries a session token. It also refreshes the tabs when the reply has any, then runs
 * the reply's optional action and handleOnDone. On failure it dismisses the dialog, shows the
 * error and also calls handleOnDone.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

class SubmitResponseCallback(private val dialog: ProgressDialog, private val pageFragment: PageFragment, private val activity: Activity, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.dismiss()
        val jsonObject = response.getJSONObject("page")
        val page = Page(jsonObject, pageFragment.option_page)

        pageFragment.setNewPageOrSubpage(page)
        if (response.has("session") && response.getJSONObject("session").has("token")) {
            val intent = Intent(activity, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the user cannot go
            // back to this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
        if (response.has("tabs")) {
            // Refresh tabs
            if (activity is MainActivity) {
                val authenticationResult = activity.authenticationResult
                // Without a stored authenticationResult, the tabs in the reply are ignored.
                if (authenticationResult != null) {
                    val tabs = response.getJSONObjectArray("tabs")
                    authenticationResult.tabs = tabs.map { TabDescription(it) }
                    activity.setTabs(authenticationResult)
                }
            } else {
                AlmaLog.e("Tabs get updated from a sub page")
            }
        }
        // Starting LoginActivity does not return early, so this action and handleOnDone still run
        // afterwards.
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        dialog.dismiss()
        pageFragment.showErrorDialog(error)
        ActionHandler.handleOnDone(dep)
    }

}
