// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/circular_button.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.circular_button.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R

val View.text: TextView get() = findViewById(R.id.text)
