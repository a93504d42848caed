/*
 * Holds a title widget read from JSON: its text, plus a style lambda that builds a fixed bold,
 * left-aligned, three-line look.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiTitleWidget(val obj:JSONObject) {
    val title: String
    val title_style: (node: Node) -> WidgetStyle


    init {
        title = obj.getStringWithDefault("title", "")
        // Each call builds a new WidgetStyle, so the text color follows whichever Node is passed
        // in.
        title_style =
            { node-> WidgetStyle(AppColor.textColor(node), font_size =32, max_lines = 3, font_appearance = R.style.ClassiFont_Bold, text_alignment = Gravity.LEFT) }
    }
}
