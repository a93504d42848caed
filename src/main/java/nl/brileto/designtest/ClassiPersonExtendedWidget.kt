/*
 * Shows a person row from a JSON object whose parsed data holder drives every view. configureView
 * fills the title and image, preloads the row link and opens it on tap with a ripple. It rebuilds
 * a strip of small elevated icon buttons separated by spacers and tints the separator. It then
 * shows or collapses an optional image badge and an optional action button that opens its own
 * link.
 */
package nl.brileto.designtest

import android.support.v13.view.ViewCompat
import android.view.View
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.classi_person_extended_widget.view.*

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiPersonExtendedWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data = DataStructureClassiPersonExtendedWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_person_extended_widget
    }

    override fun configureView(view: View) {
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        view.image.setImage(data.image)
        preloadLink(data.link)

        view.onClick {
            openLink(data.link)
        }

        view.setRipple(this)

        // Each icon particle becomes a new CircleButton sized in code, so the strip is rebuilt
        // from data on every configuration.
        val widgets = data.icons.map { particle ->
            val btn = CircleButton(view.context, null)
            btn.inner_size = 12f
            btn.outer_size = 16f
            btn.setIconParticle(particle, this)
            ViewCompat.setElevation(btn, 5f)
            btn
        }
        // One spacer per button, using 10 by 10 pixel layout params, so both lists have the same
        // length for the zip below.
        val space = widgets.map {
            val v = View(view.context)
            v.layoutParams = LinearLayout.LayoutParams(10, 10)
            v
        }
        // Interleave each icon button with a spacer view
        val combined = widgets.zip(space).flatMap { listOf(it.first, it.second) }
        // Clearing first stops a second configuration of the same view from appending buttons
        // after the old ones.
        view.icons.removeAllViews()
        combined.forEach { view.icons.addView(it) }

        val sepcolor = AppColor.separatorColor(this)
        view.seperator.backgroundColor = sepcolor.toInt()

        view.continue_button.setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        if (data.imageIcon == null) {
            view.image_icon.visibility = View.GONE
        } else {
            AlmaLog.d("Got Icon ${data.title}")
            view.image_icon.visibility = View.VISIBLE
            view.image_icon.outer_size = 20f
            view.image_icon.inner_size = 13f
            view.image_icon.setIconParticle(data.imageIcon, this)
        }

        // The button particle is optional; when it is absent the button view is collapsed and gets
        // no click handler.
        if (data.button == null) {
            view.button.visibility = View.GONE
        } else {
            view.button.visibility = View.VISIBLE
            view.button.outer_size = 25f
            view.button.inner_size = 25f
            view.button.setButtonParticle(data.button, this)
            // The button opens its own link rather than the row's link, and that link is not
            // preloaded.
            view.button.onClick {
                openLink(data.button.link)
            }
        }

    }
}
