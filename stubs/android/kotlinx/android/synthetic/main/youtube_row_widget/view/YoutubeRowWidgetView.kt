// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/youtube_row_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.youtube_row_widget.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.circleButton: FrameLayout get() = findViewById(R.id.circleButton)
val View.circleButtonIcon: ImageHolder get() = findViewById(R.id.circleButtonIcon)
val View.textView: TextView get() = findViewById(R.id.textView)
val View.dateLabel: TextView get() = findViewById(R.id.dateLabel)
