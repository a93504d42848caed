// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/classi_notification_widget.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.classi_notification_widget.view

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.R

val View.imageMask: MaskableFrameLayout get() = findViewById(R.id.imageMask)
val View.image: ImageHolder get() = findViewById(R.id.image)
val View.title: TextView get() = findViewById(R.id.title)
val View.top_right_text: TextView get() = findViewById(R.id.top_right_text)
val View.subtitle: TextView get() = findViewById(R.id.subtitle)
val View.text: TextView get() = findViewById(R.id.text)
val View.middle_left_icon: ImageHolder get() = findViewById(R.id.middle_left_icon)
val View.badge: CircleButton get() = findViewById(R.id.badge)
val View.bottom_right_badge: BadgeIcon get() = findViewById(R.id.bottom_right_badge)
val View.continue_button: ImageHolder get() = findViewById(R.id.continue_button)
val View.seperator: View get() = findViewById(R.id.seperator)
