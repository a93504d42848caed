/*
 * Turns a large heading's JSON into an optional badge, a list of buttons, an image string, a title
 * and a subtitle, all parsed once when the object is built. Each visual part has a style lambda
 * that builds a WidgetStyle from a Node's colors when it is called, so colors follow whichever
 * node is passed in.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.graphics.Typeface
import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingLargeWidget(val obj: JSONObject) {

    /**
     * optJSONObject gives null when "badge" is missing or is not an object, so badge is then null
     * and no particle is created.
     */
    val badge = obj.optJSONObject("badge")?.let{DataStructureClassiBadgeParticle(it)}

    /**
     * Unlike the body text, the badge sits on the node's highlight color.
     */
    val badge_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.invertedTextColor(node),
            background_color = AppColor.highlightColor(node),
            font_size = 10,
            max_lines = Typeface.BOLD,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.CENTER
        )
    }

    /**
     * Each object in "buttons" becomes a DataStructureClassiButtonParticle, in array order.
     */
    val buttons = obj.getJSONObjectArray("buttons").map{DataStructureClassiButtonParticle(it)}
    /**
     * Sets only colors and size; every other WidgetStyle field keeps its default.
     */
    val buttons_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            background_color = AppColor.invertedTextColor(node),
            font_size = 45
        )
    }

    val image = obj.getStringWithDefault("image", "")

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    /**
     * Uses the light font at 18, so the subtitle stays below the 32-size bold title.
     */
    val subtitle_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = Typeface.ITALIC,
            font_appearance = R.style.ClassiFont_Light,
            text_alignment = Gravity.LEFT
        )
    }

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * At 32, this is the largest text in either widget.
     */
    val title_style = {node: Node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 32,
            max_lines = Typeface.BOLD,
            font_appearance = R.style.ClassiFont_Bold,
            text_alignment = Gravity.LEFT
        )
    }

}
