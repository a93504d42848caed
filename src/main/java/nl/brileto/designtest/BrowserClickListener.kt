/*
 * A dialog button listener: onClick ignores which button was pressed and starts an ACTION_VIEW
 * intent for uri from the given activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Opens the url in the browser.
 */
class BrowserClickListener(private val uri: Uri, private val activity: Activity) : DialogInterface.OnClickListener {

    /**
     * The dialog and which arguments are unused, so every button this listener is attached to does
     * the same thing.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
