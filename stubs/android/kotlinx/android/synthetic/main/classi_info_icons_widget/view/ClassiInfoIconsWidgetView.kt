// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_info_icons_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_info_icons_widget.view

import android.view.View
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.icon1: CircleButton get() = findViewById(R.id.icon1)
val View.icon2: CircleButton get() = findViewById(R.id.icon2)
val View.continue_button: ImageHolder get() = findViewById(R.id.continue_button)
