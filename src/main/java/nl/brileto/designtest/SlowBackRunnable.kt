/*
 * A Runnable that goes back on the given activity when run, through onBackPressed.
 */
package nl.brileto.designtest

import android.app.Activity

class SlowBackRunnable(private val activity: Activity) : Runnable {

    override fun run() {
        activity.onBackPressed()
    }
}
