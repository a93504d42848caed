// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/page_image_header_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.page_image_header_widget.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.rel_header_holder: RelativeLayout get() = findViewById(R.id.rel_header_holder)
val View.backgroundView: ImageHolder get() = findViewById(R.id.backgroundView)
val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.titleLabel: TextView get() = findViewById(R.id.titleLabel)
val View.subtitleLabel: TextView get() = findViewById(R.id.subtitleLabel)
