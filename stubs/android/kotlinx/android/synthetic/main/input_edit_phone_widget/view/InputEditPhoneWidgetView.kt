// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/input_edit_phone_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.input_edit_phone_widget.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.R

val View.title: TextView get() = findViewById(R.id.title)
val View.value: TextView get() = findViewById(R.id.value)
val View.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
