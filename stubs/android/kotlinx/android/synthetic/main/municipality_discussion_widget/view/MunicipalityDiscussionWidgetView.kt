// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/municipality_discussion_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.municipality_discussion_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.titleView: TextView get() = findViewById(R.id.titleView)
val View.textView: TextView get() = findViewById(R.id.textView)
val View.iconView: ImageHolder get() = findViewById(R.id.iconView)
