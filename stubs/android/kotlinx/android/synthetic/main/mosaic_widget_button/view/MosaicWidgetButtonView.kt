// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/mosaic_widget_button.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.mosaic_widget_button.view

import android.view.View
import android.widget.TextView
import com.android.volley.toolbox.NetworkImageView
import nl.brileto.designtest.R

val View.imageView: NetworkImageView get() = findViewById(R.id.imageView)
val View.textView: TextView get() = findViewById(R.id.textView)
