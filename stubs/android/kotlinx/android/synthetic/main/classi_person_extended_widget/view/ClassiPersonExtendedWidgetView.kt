// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_person_extended_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_person_extended_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.image: ImageHolder get() = findViewById(R.id.image)
val View.image_icon: CircleButton get() = findViewById(R.id.image_icon)
val View.title: TextView get() = findViewById(R.id.title)
val View.icons: LinearLayout get() = findViewById(R.id.icons)
val View.button: CircleButton get() = findViewById(R.id.button)
val View.continue_button: ImageHolder get() = findViewById(R.id.continue_button)
val View.seperator: View get() = findViewById(R.id.seperator)
