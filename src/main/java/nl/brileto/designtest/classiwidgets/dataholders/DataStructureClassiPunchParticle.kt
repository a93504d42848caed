/*
 * Parses one punch from a JSON object into a background color, an optional badge, two text lines
 * and a link, each read once at construction. The badge and both lines have Node-based style
 * lambdas that create a new WidgetStyle on every call, taking colors from AppColor for the given
 * node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiPunchParticle(val obj: JSONObject) {
    val backgroundColor = obj.optColor("background_color")

    /**
     * Null when "badge" is missing or not a JSON object.
     */
    val badge = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }

    /**
     * Font size 6 is far smaller than the 14 used for the two lines.
     */
    val badge_style = { i: Node ->
        WidgetStyle(text_color = AppColor.invertedTextColor(i),
            background_color = AppColor.contrastColor(i),
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            font_size = 6,
            text_alignment = 17)
    }

    val line1 = obj.getStringWithDefault("line1", "")
    val line1_style = { i: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(i), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = 17)
    }

    val line2 = obj.getStringWithDefault("line2", "")
    /**
     * Identical to line1_style but a separate lambda, so editing one leaves the other unchanged.
     */
    val line2_style = { i: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(i), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Medium, text_alignment = 17)
    }

    val link = obj.optLink("link")
}
