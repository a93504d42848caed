// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/my_members_row_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.my_members_row_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.titleLabel: TextView get() = findViewById(R.id.titleLabel)
val View.subtitleLabel: TextView get() = findViewById(R.id.subtitleLabel)
