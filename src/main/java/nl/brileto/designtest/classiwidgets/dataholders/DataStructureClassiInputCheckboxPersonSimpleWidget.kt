/*
 * Turns one simple person-checkbox JSONObject into read-only fields, read once at construction.
 * The strings are read with an empty default, and the two flags fall back to false through
 * optBoolean. Each style is a lambda that builds a new WidgetStyle for the Node it is given.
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

/**
 * Snelle checkbox voor een persoon
 */

class DataStructureClassiInputCheckboxPersonSimpleWidget( val obj: JSONObject) {
    val image: String =
        obj.getStringWithDefault("image", "")

    val onchange: Link =
        obj.optLink("onchange")

    val onfocusClearGroup: String =
        obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * "state" and "value" are read from different keys, so the JSON can set them apart.
     */
    val state: Boolean =
        obj.optBoolean("state", false)
    val submit_name: String =
        obj.getStringWithDefault("submit_name", "")
    val subtitle: String =
        obj.getStringWithDefault("subtitle", "")
    val title: String =
        obj.getStringWithDefault("title", "")
    val value: Boolean =
        obj.optBoolean("value", false)

    /** style of text */
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 18, text_color = AppColor.textColor(node), max_lines = 3, font_appearance = R.style.ClassiFont_Light, text_alignment = 1)
    }
    /**
     * It differs from title_style only in size, 14 instead of 18, and in taking its colour from
     * AppColor.subtitleColor.
     */
    val subtitle_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 14, text_color = AppColor.subtitleColor(node), max_lines = 3, font_appearance = R.style.ClassiFont_Light , text_alignment = 1)
    }
    /**
     * The node is ignored, so the image style is a size of 20 and nothing else, whichever node is
     * passed.
     */
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 20 )
    }
}
