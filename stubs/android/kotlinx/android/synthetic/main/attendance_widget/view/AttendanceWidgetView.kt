// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/attendance_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.attendance_widget.view

import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.R

val View.maskView: MaskableFrameLayout get() = findViewById(R.id.maskView)
val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.textholder: LinearLayout get() = findViewById(R.id.textholder)
val View.title: TextView get() = findViewById(R.id.title)
val View.subtitle: TextView get() = findViewById(R.id.subtitle)
val View.switch_button: Switch get() = findViewById(R.id.switch_button)
