/*
 * Holds an info widget's image, text and link, read from JSON once at construction, plus style
 * functions that build a new WidgetStyle for a Node each time they are called.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import nl.brileto.designtest.R
import org.json.JSONObject

class DataStructureClassiInfoWidget(val obj: JSONObject) {

    /**
     * UI-related
     */

    // UI
    val image = obj.getStringWithDefault("image", "")
    /**
     * Ignores its node, so every call yields the same style.
     */
    val image_style = { node: Node -> WidgetStyle(font_size = 40) }

    val text = obj.getStringWithDefault("text", "")
    /**
     * Text colour follows the node passed in; size, line limit and font stay fixed.
     */
    val text_style = { node: Node -> WidgetStyle(text_color = AppColor.textColor(node),
            font_size = 14,
            max_lines = 3,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = 3)}

    // Logic
    val link = obj.optLink("link")

}
