// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_punch_card_container_widget_item.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_punch_card_container_widget_item.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.R

val View.line1: TextView get() = findViewById(R.id.line1)
val View.line2: TextView get() = findViewById(R.id.line2)
val View.ribbon_holder: FrameLayout get() = findViewById(R.id.ribbon_holder)
val View.ribbon: TextView get() = findViewById(R.id.ribbon)
