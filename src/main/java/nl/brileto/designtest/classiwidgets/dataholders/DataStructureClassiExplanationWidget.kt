/*
 * Holds the data for an explanation widget, with a title, body text, image and optional button
 * read from JSON once in the constructor. A style lambda per element takes a Node and returns a
 * fresh WidgetStyle, with colors from AppColor for that node. All text is centered: the title is
 * bold at size 32 on one line and the text is light at size 18 over up to four lines. The button
 * shows the inverted text color on the highlight color.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiExplanationWidget(val obj: JSONObject) {
    /**
     * Null when the JSON has no usable "button" object, so callers must check it before rendering
     * a button.
     */
    val button: DataStructureClassiButtonParticle?
    val image: String
    val text: String
    val title: String
    init{
        // optJSONObject gives null for an absent or non-object value, and let then skips building
        // the particle.
        button = obj.optJSONObject("button")?.let{DataStructureClassiButtonParticle(it)}
        // As with text and title, a missing key leaves an empty string, not null.
        image = obj.getStringWithDefault(key = "image", default = "")
        text = obj.getStringWithDefault(key = "text", default = "")
        title = obj.getStringWithDefault(key = "title", default = "")
    }

/****************** Styles ******************/

    /**
     * The style to be applied to the Button{}
     */
    val button_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.highlightColor(node),
            font_size = 18,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }

    /**
     * The style to be applied to the Image{}
     */
    val image_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            font_size = 270
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val text_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = 4,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 32,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Bold,
            text_alignment = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }
}
