package nl.brileto.designtest

import android.app.Activity
import android.view.View

/**
 * Selects bottom tab index, which shows that tab's root page.
 */
class OpenTabCallback(private val index: Int) : (Activity, View) -> Unit {

    override fun invoke(activity: Activity, v: View) {
        if (activity is MainActivity) {
            activity.tabManager.setTab(index, false)
        }
    }
}
