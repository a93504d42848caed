/*
 * Holds the fields shared by the phone-number, select and stops-after particles, which extend it
 * and pass their JSONObject up. These properties are read in this constructor before any subclass
 * initializer runs.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

open class DataStructureClassiInputParticle(obj: JSONObject) {


    val onchange: Link = obj.optLink("onchange")

    val onfocusClearGroup: String = obj.getStringWithDefault("onfocus_clear_group", "")

    val state: Boolean = obj.optBoolean("state", false)

    val submit_name: String = obj.getStringWithDefault("submit_name", "")

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    /**
     * Subtitle and title styles differ in color source, size and font; as lambdas, both get their
     * color from the node at render time.
     */
    val subtitle_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.subtitleColor(node), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }

    val title: String = obj.getStringWithDefault("title", "")
    val title_style: (Node) -> WidgetStyle = { node -> WidgetStyle(text_color = AppColor.textColor(node), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 3) }
}
