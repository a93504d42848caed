// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/availability_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.availability_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.title: TextView get() = findViewById(R.id.title)
val View.time_holder: TextView get() = findViewById(R.id.time_holder)
val View.icon_badge: ImageHolder get() = findViewById(R.id.icon_badge)
