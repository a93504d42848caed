/*
 * Header callback that opens the navigation drawer from its start edge with animation; the
 * activity's layout must contain a DrawerLayout with id drawer_layout.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View

import nl.brileto.designtest.callbacks.AlmanCallback

class PageHeaderDrawerAction(private val activity: Activity): AlmanCallback<View> {
    override fun onAction(view: View) {
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, true)
    }
}
