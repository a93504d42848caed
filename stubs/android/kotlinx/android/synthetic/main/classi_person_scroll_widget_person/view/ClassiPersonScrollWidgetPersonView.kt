// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_person_scroll_widget_person.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_person_scroll_widget_person.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.image: ImageHolder get() = findViewById(R.id.image)
val View.title: TextView get() = findViewById(R.id.title)
val View.floating_icons: FrameLayout get() = findViewById(R.id.floating_icons)
