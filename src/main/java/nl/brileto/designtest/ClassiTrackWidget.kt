/*
 * Builds a track card from a widget JSON object. The constructor parses the object once into a
 * data holder, and configureView copies its fields onto the classi_track_widget layout. Text lines
 * and optional badges or buttons are shown or hidden by whether their data is present. The icon
 * row is rebuilt from scratch on each call. Taps on the card and on the top-right button both go
 * through openLink.
 */
package nl.brileto.designtest

import android.support.v13.view.ViewCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiTrackWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

/**
 * obj is kept as a property as well as passed to Widget; parent may be null.
 */
class ClassiTrackWidget(val obj: JSONObject, parent:Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_track_widget

    /**
     * Parsed once at construction, so every configureView call reads the same values instead of
     * reparsing obj.
     */
    val data = DataStructureClassiTrackWidget(obj)

    override fun configureView(view: View) {
        // The card preloads the same link that its click handler opens, and the chevron below
        // appears only when that link isDefined.
        preloadLink(data.link)

        view.onClick {
            openLink(data.link)
        }

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.title).text = data.title
        // isBlank treats whitespace-only text as empty, so a title of spaces hides the view just
        // as an empty one does.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style.invoke(this))

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setIsVisibleBool(!data.line1.isBlank())
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style.invoke(this))

        view.findViewById<TextView>(R.id.line2).text = data.line2
        view.findViewById<TextView>(R.id.line2).setIsVisibleBool(!data.line2.isBlank())
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style.invoke(this))

        view.findViewById<TextView>(R.id.line3).text = data.line3
        view.findViewById<TextView>(R.id.line3).setIsVisibleBool(!data.line3.isBlank())
        view.findViewById<TextView>(R.id.line3).setWidgetStyle(data.line3_style.invoke(this))

        // Inside the if, the badge is smart-cast to non-null. The view is made VISIBLE explicitly
        // because an earlier call on the same view may have set it to GONE.
        if (data.bottomRightBadge != null) {
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).setParticle(data.bottomRightBadge, data.bottomRightBadge_style.invoke(this), this)
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).visibility = View.VISIBLE
        } else {
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).visibility = View.GONE
        }

        // The bottom-right button is bound as a BadgeIcon with the same fill-or-GONE handling as
        // the badge.
        if (data.bottomRightButton != null) {
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).setParticle(data.bottomRightButton, data.bottomRightButton_style.invoke(this), this)
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).visibility = View.VISIBLE
        } else {
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).visibility = View.GONE
        }

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right",30, AppColor.textColor(this))
        view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(data.link.isDefined())

        // check topRightButton != null...
        if (data.topRightButton != null) {
            view.findViewById<CircleButton>(R.id.top_right_button).setButtonParticle(data.topRightButton, this)
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.VISIBLE

            view.findViewById<CircleButton>(R.id.top_right_button).onClick {
                // Unlike the card-wide click, this passes the button view to openLink along with
                // its own link.
                openLink(data.topRightButton.link, view.findViewById(R.id.top_right_button))
            }
        } else {
            // INVISIBLE keeps the button's layout space, unlike the GONE used for the badges, so
            // the surrounding layout does not shift.
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.INVISIBLE
        }

        // we need to generate 2 types of views:
        // the icon buttons, and a spacer view
        val widgets = data.icons.map { particle ->
            CircleButton(view.context, null).apply {
                inner_size = 12f
                outer_size = 16f
                setIconParticle(particle, this@ClassiTrackWidget)
                ViewCompat.setElevation(this, 5f)
            }
        }
        // There is one 10 by 10 pixel spacer per button, so both lists have equal length and zip
        // drops nothing.
        val space = widgets.map {
            View(view.context).apply {
                layoutParams = LinearLayout.LayoutParams(10,10)
            }
        }
        // With a spacer after every button, including the last, 3 icons give 6 children: button,
        // space, button, space, button, space.
        val combined = widgets.zip(space).flatMap { listOf<View>(it.first, it.second) }

        // Clearing first keeps a repeated configureView on the same view from appending a second
        // set of icons after the old ones.
        view.findViewById<LinearLayout>(R.id.iconrow).removeAllViews()
        for (w in combined) {
            view.findViewById<LinearLayout>(R.id.iconrow).addView(w)
        }

    }
}
