// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_explanation_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_explanation_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.title: TextView get() = findViewById(R.id.title)
val View.text: TextView get() = findViewById(R.id.text)
val View.button_holder: LinearLayout get() = findViewById(R.id.button_holder)
val View.button: TextView get() = findViewById(R.id.button)
