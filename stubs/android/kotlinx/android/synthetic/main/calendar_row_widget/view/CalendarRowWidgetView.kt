// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/calendar_row_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.calendar_row_widget.view

import android.view.View
import nl.brileto.designtest.R

val View.color_dot: View get() = findViewById(R.id.color_dot)
