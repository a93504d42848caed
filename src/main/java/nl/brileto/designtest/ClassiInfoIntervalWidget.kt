/*
 * Shows a pair of from and to texts around an optional title and icon. Both side texts keep their
 * configured styles, except that their size, line count and alignment are forced to shared values.
 */
package nl.brileto.designtest

import android.view.Gravity
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInfoIntervalWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiInfoIntervalWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_info_interval_widget }
    val data = DataStructureClassiInfoIntervalWidget(obj)

    override fun configureView(view: View) {
		val left_and_right_text_size = 16

        view.findViewById<TextView>(R.id.to_text).text = data.toText
		// copy keeps every other style field and overrides only these three: font size 16, at most
		// 2 lines, and centred alignment.
		view.findViewById<TextView>(R.id.to_text).setWidgetStyle(data.toText_style(this).copy(font_size = left_and_right_text_size, max_lines = 2, text_alignment = Gravity.CENTER))

        view.findViewById<TextView>(R.id.title).text = data.title
		// A title that is empty or contains only whitespace is hidden.
		view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.from_text).text = data.fromText
		view.findViewById<TextView>(R.id.from_text).setWidgetStyle(data.fromText_style(this).copy(font_size = left_and_right_text_size, max_lines = 2, text_alignment = Gravity.CENTER))

		// A missing icon passes an empty name to setIconOrHide. The tint falls back to the base
		// colour when the style has no text colour.
		view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon?.icon ?: "", 20, data.icon_style(this).text_color ?: AppColor.baseColor(this))

    }
}
