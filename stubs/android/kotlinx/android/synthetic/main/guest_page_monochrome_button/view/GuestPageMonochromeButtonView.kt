// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/guest_page_monochrome_button.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.guest_page_monochrome_button.view

import android.view.View
import android.widget.FrameLayout
import nl.brileto.designtest.R

val View.button_background: FrameLayout get() = findViewById(R.id.button_background)
val View.transition: FrameLayout get() = findViewById(R.id.transition)
