/*
 * Header callback that handles a tap by forwarding to the activity's onBackPressed, as the back
 * key would.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.callbacks.AlmanCallback

class PageHeaderBackAction(private val activity: Activity): AlmanCallback<View> {
    override fun onAction(view: View) {
        activity.onBackPressed()
    }
}
