// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_input_checkbox_person_extended_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_input_checkbox_person_extended_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.image: ImageHolder get() = findViewById(R.id.image)
val View.title: TextView get() = findViewById(R.id.title)
val View.icons: LinearLayout get() = findViewById(R.id.icons)
val View.checkbox: ImageHolder get() = findViewById(R.id.checkbox)
