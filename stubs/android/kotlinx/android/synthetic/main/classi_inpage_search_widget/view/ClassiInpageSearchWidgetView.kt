// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_inpage_search_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_inpage_search_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R

val View.json_field: TextView get() = findViewById(R.id.json_field)
