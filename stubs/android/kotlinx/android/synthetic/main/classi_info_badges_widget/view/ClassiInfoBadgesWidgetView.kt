// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_info_badges_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_info_badges_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R

val View.title: TextView get() = findViewById(R.id.title)
val View.subtitle: TextView get() = findViewById(R.id.subtitle)
val View.badges: LinearLayout get() = findViewById(R.id.badges)
