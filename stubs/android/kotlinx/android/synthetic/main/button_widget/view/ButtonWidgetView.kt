// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/button_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.button_widget.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.R

val View.maskView: MaskableFrameLayout get() = findViewById(R.id.maskView)
val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.iconView: ImageHolder get() = findViewById(R.id.iconView)
val View.loading: ProgressBar get() = findViewById(R.id.loading)
val View.textView: TextView get() = findViewById(R.id.textView)
