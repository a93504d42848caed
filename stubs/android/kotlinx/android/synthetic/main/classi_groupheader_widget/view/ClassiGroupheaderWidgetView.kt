// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_groupheader_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_groupheader_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R

val View.left_widgets: LinearLayout get() = findViewById(R.id.left_widgets)
val View.title: TextView get() = findViewById(R.id.title)
val View.center_widgets: LinearLayout get() = findViewById(R.id.center_widgets)
val View.show_more_text: TextView get() = findViewById(R.id.show_more_text)
