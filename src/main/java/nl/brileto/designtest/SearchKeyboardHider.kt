/*
 * Callback that hides the soft keyboard for the activity and returns the same link it receives.
 */
package nl.brileto.designtest

import android.app.Activity

import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.structure.Link

class SearchKeyboardHider(private val activity: Activity): AlmanCallbackWithReturn<Link, Link> {

    override fun onAction(i: Link): Link {
        activity.hideKeyboard()
        return i
    }
}
