/*
 * Turns a group header's JSON into badges, a title and a show-more text and link, reading each
 * value once when the object is built. Each text part has a style lambda that builds a WidgetStyle
 * from the colors of the Node it is given, so the same data can be drawn under different nodes.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.graphics.Typeface
import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiGroupheaderWidget(val obj: JSONObject) {

    /**
     * Each object in "badges" becomes a DataStructureClassiBadgeParticle, keeping the array order.
     */
    val badges = obj.getJSONObjectArray("badges").map{DataStructureClassiBadgeParticle(it)}
    /**
     * Badges use the node's contrast color as background, with inverted text, centered.
     */
    val badges_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.contrastColor(node),
            font_size = 18,
            max_lines = Typeface.BOLD,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.CENTER
        )
    }

    /**
     * Falls back to "left" only when the key is absent; any other stored value is passed through
     * unchecked.
     */
    val badgePosition = obj.getStringWithDefault("badge_position", "left")

    val showMoreText: String = obj.getStringWithDefault("show_more_text", "")

    /**
     * This caption takes the node's base color, not its text color, at the smallest size here
     * (10).
     */
    val showMoreText_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 10,
            max_lines = Typeface.BOLD,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.LEFT
        )
    }

    val showMoreLink = obj.optLink("show_more_link")

    val title: String = obj.getStringWithDefault("title", "")

    /**
     * The title uses the node's subtitle color rather than its main text color.
     */
    val title_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.subtitleColor(node),
            font_size = 14,
            max_lines = Typeface.BOLD,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.LEFT
        )
    }

}
