// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_person_scroll_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_person_scroll_widget.view

import android.view.View
import android.support.v7.widget.RecyclerView
import nl.brileto.designtest.R

val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
