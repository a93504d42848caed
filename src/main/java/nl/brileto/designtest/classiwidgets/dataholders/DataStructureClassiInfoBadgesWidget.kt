/*
 * Holds an info-badges widget read from JSON: title, subtitle, a state flag, a link and badge
 * particles, with a style lambda beside the text parts, the state and the badges. The subtitle
 * uses the placeholder color and the state uses the inverted text color.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoBadgesWidget(val obj: JSONObject) {

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Styles are lambdas, so colors resolve against the given node on each call. Title and
     * subtitle both take one line.
     */
    val title_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(text_color = AppColor.textColor(n), font_size = 18, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = 3) }

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(text_color = AppColor.placeholderColor(n), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Regular, text_alignment = 3) }

    /**
     * optBoolean yields true when "state" is absent or cannot be read as a boolean.
     */
    val state: Boolean = obj.optBoolean("state", true)
    val state_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(text_color = AppColor.invertedTextColor(n)) }

    val link: Link = obj.optLink("link")
    /**
     * Each object in "badges" becomes one badge particle.
     */
    val badges: List<DataStructureClassiBadgeParticle> = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    /**
     * Only the font size is set, and the node is unused.
     */
    val badges_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(font_size = 14) }

}
