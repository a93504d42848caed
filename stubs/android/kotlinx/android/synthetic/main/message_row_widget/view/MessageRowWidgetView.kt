// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/message_row_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.message_row_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.message_row_holder: LinearLayout get() = findViewById(R.id.message_row_holder)
val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.newLabel: TextView get() = findViewById(R.id.newLabel)
val View.textLabel: TextView get() = findViewById(R.id.textLabel)
val View.link: ImageHolder get() = findViewById(R.id.link)
