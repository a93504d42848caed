/*
 * Runs the next step of the fragment's link sequence with null as the first argument, doing
 * nothing when the fragment has no link.
 */
package nl.brileto.designtest

import android.app.Activity

class PageFragmentLoadPageHandleSuccessRunnable(
        private val outer: PageFragmentLoadPageHandleSuccess,
        private val act: Activity) : Runnable {
    override fun run() {
        outer.fragment.link?.handleNextSequence(null, outer.fragment, act)
    }
}
