/*
 * Holds the parsed content of a notification widget. Each text, image and particle field is read
 * from the JSON object once, at construction, and most are paired with a lambda that builds its
 * WidgetStyle for a given Node. Colours are resolved per node through AppColor, while sizes, line
 * limits, fonts and alignment are fixed. Missing strings become empty and missing particle objects
 * become null.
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

class DataStructureClassiNotificationWidget(val obj: JSONObject){
    val link = obj.optLink("link")
    val clientStyle = obj.optBoolean("client_style", false)

    /**
     * The image is kept as a raw string, and its style sets only a font size without reading the
     * node.
     */
    val image = obj.getStringWithDefault("image", "")
    val image_style = { _: Node -> WidgetStyle(
        font_size=40
    )}
    val title = obj.getStringWithDefault("title", "")
    val title_style = { node: Node -> WidgetStyle(
        text_color=AppColor.textColor(node),
        max_lines=1,
        font_size=18,
        font_appearance=R.style.ClassiFont_Medium,
        text_alignment=Gravity.LEFT
    )}
    /**
     * Right-aligned, unlike the other texts, and coloured with the subtitle colour rather than the
     * text colour.
     */
    val rightTopText = obj.getStringWithDefault("right_top_text", "")
    val rightTopText_style = { node: Node -> WidgetStyle(
        text_color=AppColor.subtitleColor(node),
        max_lines=1,
        font_size=14,
        font_appearance=R.style.ClassiFont_Light,
        text_alignment=Gravity.RIGHT
    )}
    /**
     * The body text is the only field allowed two lines.
     */
    val text = obj.getStringWithDefault("text", "")
    val text_style = { node: Node -> WidgetStyle(
        text_color=AppColor.textColor(node),
        max_lines=2,
        font_size=16,
        font_appearance=R.style.ClassiFont_Light,
        text_alignment=Gravity.LEFT
    )}
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node -> WidgetStyle(
        text_color=AppColor.placeholderColor(node),
        max_lines=1,
        font_size=14,
        font_appearance=R.style.ClassiFont_Regular,
        text_alignment=Gravity.LEFT
    )}
    /**
     * Parsed only when the key holds a JSON object, and any other value leaves it null.
     */
    val middleLeftIcon = obj.optJSONObject("middle_left_icon")?.let { DataStructureClassiIconParticle(it) }
    val middleLeftIcon_style = { _: Node -> WidgetStyle(
        font_size=14
    )}

    val middleRightBadge = obj.optJSONObject("middle_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val middleRightBadge_style = { node: Node -> WidgetStyle(
        text_color=AppColor.invertedTextColor(node),
        background_color=AppColor.highlightColor(node),
        font_size=14,
        max_lines=1,
        font_appearance=R.style.ClassiFont_Medium,
        text_alignment=Gravity.CENTER
    )}
    /**
     * Styled like the middle badge but smaller, at size 10, on the placeholder colour instead of
     * the highlight colour.
     */
    val bottomRightBadge = obj.optJSONObject("bottom_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val bottomRightBadge_style = { node: Node -> WidgetStyle(
        text_color=AppColor.invertedTextColor(node),
        background_color=AppColor.placeholderColor(node),
        font_size=10,
        max_lines=1,
        font_appearance=R.style.ClassiFont_Medium,
        text_alignment=Gravity.CENTER
    )}
}
