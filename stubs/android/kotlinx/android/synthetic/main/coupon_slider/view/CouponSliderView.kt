// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/coupon_slider.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.coupon_slider.view

import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.R

val View.imageView: ImageHolder get() = findViewById(R.id.imageView)
val View.title: TextView get() = findViewById(R.id.title)
val View.description: TextView get() = findViewById(R.id.description)
val View.codeLabel: TextView get() = findViewById(R.id.codeLabel)
val View.code: TextView get() = findViewById(R.id.code)
val View.timeLeft: TextView get() = findViewById(R.id.timeLeft)
val View.inactive_segment: View get() = findViewById(R.id.inactive_segment)
val View.active_segment: View get() = findViewById(R.id.active_segment)
val View.used_segment: FrameLayout get() = findViewById(R.id.used_segment)
val View.used_segment_text: TextView get() = findViewById(R.id.used_segment_text)
val View.myseek: SeekBar get() = findViewById(R.id.myseek)
