// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_stats_scroll_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_stats_scroll_widget.view

import android.view.View
import android.widget.LinearLayout
import nl.brileto.designtest.R

val View.stats: LinearLayout get() = findViewById(R.id.stats)
