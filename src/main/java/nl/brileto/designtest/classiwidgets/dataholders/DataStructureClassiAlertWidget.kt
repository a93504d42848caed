/*
 * Reads the alert widget's settings from a JSON object once, at construction. Missing text keys
 * become empty strings, and each button is null unless its key holds a JSON object. Each style is
 * a function of a Node, so colours such as the inverted text colour are looked up for the node
 * given when the style is requested.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

/***
 * Data structure for the CLASSI alert widget
 */
class DataStructureClassiAlertWidget(val obj: JSONObject) {


    val icon = obj.getStringWithDefault("icon", "")
    /**
     * Ignores the node; only the font size is set.
     */
    val icon_style = { _: Node -> WidgetStyle(font_size = 40) }

    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 20, max_lines = 1, font_appearance =  R.style.ClassiFont_Bold, text_alignment = 3) }

    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(text_color = AppColor.invertedTextColor(node), font_size = 18, max_lines = 5, font_appearance =  R.style.ClassiFont_Medium, text_alignment = 3) }

    /**
     * Null when "action_button" is absent or not an object, so callers must handle a missing
     * button.
     */
    val actionButton = obj.optJSONObject("action_button")?.let { DataStructureClassiButtonParticle(it) }
    val actionButton_style = { node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.transparentColor(node), 12, 1, R.style.ClassiFont_Medium, 17) }


    val rightTopButton = obj.optJSONObject("right_top_button")?.let { DataStructureClassiButtonParticle(it) }
    val rightTopButton_style = { _: Node -> WidgetStyle(font_size = 40) }




}
