/*
 * Renders a titled widget with a horizontal row of up to four short text badges, built from a
 * parsed JSON description. configureView copies the title, subtitle, styles and link from the data
 * holder onto the inflated layout, then rebuilds the badge row from scratch on every call. Each
 * badge takes its colours from its particle when they are set, and otherwise from the app theme
 * colours.
 */
package nl.brileto.designtest

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_info_badges_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInfoBadgesWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.lines
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiInfoBadgesWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_info_badges_widget }
    val data = DataStructureClassiInfoBadgesWidget(obj)

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.title).text = data.title

        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // This runs after setWidgetStyle, so the placeholder colour overrides any text colour the
        // styles set when state is false.
        if (!data.state) {
            view.subtitle.setTextColor(AppColor.placeholderColor(this).toInt())
            view.title.setTextColor(AppColor.placeholderColor(this).toInt())
        }

        preloadLink(data.link)
        view.onClick { openLink(data.link) }

		// The row is cleared first so that a view configured again does not keep its old badges
		// next to the new ones.
		view.badges.removeAllViews()

		// At most four badges are shown
		val badges: List<DataStructureClassiBadgeParticle> = if (data.badges.size > 4) data.badges.subList(0, 4) else data.badges

		// Each badge is a single-line, centred TextView with a fixed width of 30dp and 2dp padding
		// on every side.
		val destination = badges.mapIndexed { i, particle ->
			val v = TextView(view.context)
			v.text = particle.title

			val width = view.context.convertDpToPixel(30f)
			v.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
			v.lines = 1
			v.gravity = Gravity.CENTER

			v.textColor = particle.textColor?.toInt() ?: AppColor.invertedTextColor(this).toInt()

			val color = particle.backgroundColor?.toInt() ?: AppColor.contrastColor(this).toInt()

			// The first badge gets rounded left corners, the last one rounded right corners
			if (i == 0) {
				val gd: GradientDrawable = GradientDrawable()
				gd.setColor(color)
				// GradientDrawable reads the radii as x/y pairs for top-left, top-right,
				// bottom-right and bottom-left, so only the left corners get a 40px radius. A lone
				// badge also takes this branch, which leaves its right side square.
				gd.cornerRadii = listOf(40f, 40f, 0f, 0f, 0f, 0f, 40f, 40f).toFloatArray()
				v.background = gd
			} else if (i == badges.size - 1) {
				val gd: GradientDrawable = GradientDrawable()
				gd.setColor(color)
				gd.cornerRadii = listOf(0f, 0f, 40f, 40f, 40f, 40f, 0f, 0f).toFloatArray()
				v.background = gd
			} else {
				v.backgroundColor = color
			}

			val p = view.context.convertDpToPixel(2f)

			v.setPadding(p, p, p, p)

			v
		}

		destination.forEach { view.badges.addView(it) }
		
    }

}
