// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_person_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_person_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.R

val View.imageMask: MaskableFrameLayout get() = findViewById(R.id.imageMask)
val View.image: ImageHolder get() = findViewById(R.id.image)
val View.title: TextView get() = findViewById(R.id.title)
val View.subtitle: TextView get() = findViewById(R.id.subtitle)
val View.continue_button: ImageHolder get() = findViewById(R.id.continue_button)
val View.seperator: View get() = findViewById(R.id.seperator)
