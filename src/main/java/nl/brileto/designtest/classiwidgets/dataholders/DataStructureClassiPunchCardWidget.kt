/*
 * Reads a punch-card widget's values from one JSON object once, at construction, into read-only
 * fields, using the defaults given at each read. Each displayed value is paired with a *_style
 * lambda that, given a Node, builds a new WidgetStyle whose colors come from AppColor for that
 * node. Colors are therefore resolved when a caller invokes the lambda, not when the JSON is
 * parsed. The active and inactive buttons are nested badge parsers over their own sub-objects.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiPunchCardWidget(val obj: JSONObject) {
    /**
     * optInt gives 0 both when "amount" is missing and when its value cannot be read as a number.
     */
    val amount = obj.optInt("amount", 0)
    /**
     * Largest font in this class (26), and the only style here that sets no text alignment.
     */
    val amount_style = { i: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(i),
            font_size = 26,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium
        )
    }


    /**
     * Null when "button_active" is absent or not a JSON object, so readers of this field must
     * handle null.
     */
    val buttonActive = obj.optJSONObject("button_active")?.let { DataStructureClassiBadgeParticle(it) }
    val buttonActive_style = { i: Node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(i),
            background_color = AppColor.placeholderColor(i),
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            font_size = 12,
            text_alignment = 17
        )
    }


    /**
     * Parsed the same way as buttonActive, but this class gives it no companion style lambda.
     */
    val buttonInactive = obj.optJSONObject("button_inactive")?.let { DataStructureClassiBadgeParticle(it) }
    val limit = obj.optInt("limit", 0)
    /**
     * Shares alignment value 17 with buttonActive_style and totalSubtitle_style.
     */
    val limit_style = { i: Node ->
        WidgetStyle(text_color = AppColor.placeholderColor(i), font_size = 14, max_lines = 1, font_appearance = R.style.ClassiFont_Light, text_alignment = 17)
    }


    val link = obj.optLink("link")
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")


    /**
     * state and value come from separate keys and both default to false; neither is derived from
     * the other.
     */
    val state = obj.optBoolean("state", false)


    val submit_name = obj.getStringWithDefault("submit_name", "")
    val text = obj.getStringWithDefault("text", "")
    /**
     * The only style in this class that permits two lines.
     */
    val text_style = { i: Node ->
        WidgetStyle(
            text_color = AppColor.subtitleColor(i),
            font_size = 14,
            max_lines = 2,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = 3
        )
    }


    val title = obj.getStringWithDefault("title", "")
    /**
     * Shares alignment value 3 with text_style, so title and text line up the same way.
     */
    val title_style = { i: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(i),
            font_size = 20,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Bold,
            text_alignment = 3
        )
    }

    val totalSubtitle = obj.getStringWithDefault("total_subtitle", "")
    /**
     * Smallest font in this class (10).
     */
    val totalSubtitle_style = { i: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(i),
            font_size = 10,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = 17
        )
    }

    val value = obj.optBoolean("value", false)
}
