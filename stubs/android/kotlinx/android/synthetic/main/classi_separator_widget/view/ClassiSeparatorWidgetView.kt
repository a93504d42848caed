// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_separator_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_separator_widget.view

import android.view.View
import nl.brileto.designtest.R

val View.separator: View get() = findViewById(R.id.separator)
