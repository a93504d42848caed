// Stand-in for android.support.v13.view.ViewCompat (support-v13, not served); only setElevation,
// which the served support-v4 ViewCompat does the work for.
package android.support.v13.view

import android.view.View

object ViewCompat {
    @JvmStatic
    fun setElevation(view: View, elevation: Float) = android.support.v4.view.ViewCompat.setElevation(view, elevation)
}
