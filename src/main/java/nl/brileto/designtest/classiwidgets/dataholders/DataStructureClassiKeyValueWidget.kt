/*
 * Holds the fields of a key-value row widget read from JSON, pairing each displayed field with a
 * style function. Strings are read once at construction. Each *_style lambda takes a Node and
 * builds a new WidgetStyle on every call, so colors can depend on that node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiKeyValueWidget (val obj: JSONObject) {

    /**
     * icon is null when the JSON has no "icon" object.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    /**
     * icon_style and image_style ignore the node and set only a font size of 40.
     */
    val icon_style = { it: Node ->
        WidgetStyle(
        font_size = 40
        ) }
    val image = obj.getStringWithDefault("image","")
    val image_style = { it: Node ->
        WidgetStyle(
        font_size = 40
        ) }
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle","")
    /**
     * The subtitle uses the subtitle color on one line. Title and value use the text color, and
     * only the value may wrap to two lines.
     */
    val subtitle_style = { it: Node ->
        WidgetStyle(
        text_color = AppColor.subtitleColor(it),
        font_size = 14,
        max_lines = 1,
        font_appearance = R.style.ClassiFont_Regular,
        text_alignment = Gravity.LEFT
        ) }

    val title = obj.getStringWithDefault("title","")
    val title_style = { it: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(it),
            font_size = 18,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = Gravity.LEFT
        ) }

    val value = obj.getStringWithDefault("value","")
    val value_style = { it: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(it),
            font_size = 18,
            max_lines = 2,
            font_appearance = R.style.ClassiFont_Regular,
            text_alignment = Gravity.LEFT
        ) }
}
