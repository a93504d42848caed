// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/like_button_row_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.like_button_row_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R

val View.label: TextView get() = findViewById(R.id.label)
val View.button: TextView get() = findViewById(R.id.button)
