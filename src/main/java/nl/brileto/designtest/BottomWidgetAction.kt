/*
 * Callback that builds the bottom widget's view for the activity and appends it to the bottom
 * items layout, so each call adds another view.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.structure.Widget

class BottomWidgetAction(private val bottomWidget: Widget, private val fragment: PageFragment, private val bottomItems: LinearLayout): (Activity,View?) -> Unit {

    override fun invoke(a: Activity, v: View?) {
        val view = bottomWidget.run(a)
        bottomItems.addView(view)
    }
}
