/*
 * Callback for a view action that empties the search query in the fragment's menu controller, when
 * present, then presses back on the activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.callbacks.AlmanCallback

class ClearQueryAndBack(private val searchAction: PageFragmentHandleSearch, private val activity: Activity) : AlmanCallback<View> {

    override fun onAction(i: View) {
        searchAction.fragment.menuController?.setQueryString("")
        activity.onBackPressed()
    }
}
