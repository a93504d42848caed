/*
 * Reads one extended person-checkbox entry from a JSONObject into read-only fields, and does so
 * only once, when the object is built, so later edits to obj do not show up here. The "icons"
 * array becomes a list of icon particles, and the string reads pass an empty default. The style
 * lambdas are kept apart from the data: a renderer calls each one with a Node and gets a new
 * WidgetStyle back.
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

/**
 * Snelle checkbox voor een persoon met meer data
 */

class DataStructureClassiInputCheckboxPersonExtendedWidget(val obj: JSONObject) {
    /**
     * Each element of the "icons" array is wrapped in its own DataStructureClassiIconParticle, in
     * array order.
     */
    val icons: List<DataStructureClassiIconParticle> =
        obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String =
        obj.getStringWithDefault("image", "")

    val onchange: Link =
        obj.optLink("onchange")

    val onfocusClearGroup: String =
        obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * optBoolean returns false when "state" is absent or cannot be read as a boolean; "value"
     * below is a separate key with the same fallback.
     */
    val state: Boolean =
        obj.optBoolean("state", false)
    val submit_name: String =
        obj.getStringWithDefault("submit_name", "")
    val title: String =
        obj.getStringWithDefault("title", "")
    val value: Boolean =
        obj.optBoolean("value", false)

    /** style of text */
    val title_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 18, text_color = AppColor.textColor(node), max_lines = 3, font_appearance = R.style.ClassiFont_Regular, text_alignment = 1)
    }
    /**
     * The node is never read here, so every call builds an equal style that sets only the size,
     * 44.
     */
    val image_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 44)
    }
    /**
     * Only the title style depends on the node, through AppColor.textColor; icons get a fixed size
     * of 20.
     */
    val icons_style: (Node) -> WidgetStyle = { node ->
        WidgetStyle(font_size = 20)
    }
}
