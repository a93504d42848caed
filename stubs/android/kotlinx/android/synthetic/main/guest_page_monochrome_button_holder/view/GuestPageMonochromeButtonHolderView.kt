// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/guest_page_monochrome_button_holder.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.guest_page_monochrome_button_holder.view

import android.view.View
import android.widget.LinearLayout
import nl.brileto.designtest.R

val View.items: LinearLayout get() = findViewById(R.id.items)
