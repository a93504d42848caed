/*
 * Loads a fragment's widgets into the single-list content view and binds each widget's redraw
 * request to a WidgetRedrawAction for its index, so that widget can later refresh only its own
 * row. It then resets the menu scroll to 0 and, on API 23 and up, keeps it in step with the scroll
 * holder.
 */
package nl.brileto.designtest

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.ScrollView

class MainContentApplier(val fragment: PageFragment, val view: View): (Activity, View?) -> Unit {

    override fun invoke(activity: Activity, v: View?) {
        fragment.items.forEachIndexed { i, widget ->
            widget.request_redraw = WidgetRedrawAction(i, this, activity)
        }

        // The list comes from the view passed in, but the scroll holder comes from the
        // constructor's view.
        val listSingle: LightPageFragment = v!!.findViewById(R.id.list_single)


        listSingle.loadWidgets(activity, fragment.items)

        fragment.menuController?.setScrollY(0)

        // Scroll tracking is attached only from API 23 onward; otherwise the menu stays at scroll 0.
        if (Build.VERSION.SDK_INT >= 23) {
            (view.findViewById<ScrollView>(R.id.list_single_holder))
                    .setOnScrollChangeListener(MainContentScrollListener(this))
        }


    }
}
