/*
 * Reads an info-icons widget's fields from a JSONObject once, during construction, into read-only
 * properties. Text fields are read through getStringWithDefault with an empty-string default. The
 * two icons become DataStructureClassiIconParticle objects only when their keys hold JSON objects.
 * Each *_style property is a function of Node rather than a fixed WidgetStyle, so AppColor values
 * are looked up for whichever node the caller passes in.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.graphics.Typeface
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoIconsWidget(obj: JSONObject) {

    /**
     * Holds a reference to the source JSONObject alongside the parsed values.
     */
    val obj: JSONObject
    val icon1: DataStructureClassiIconParticle?
    val icon1_style: (Node) -> WidgetStyle
    val icon1Text: String
    val icon1Text_style: (Node) -> WidgetStyle
    val icon2: DataStructureClassiIconParticle?
    val icon2_style: (Node) -> WidgetStyle
    val icon2Text: String
    val icon2Text_style: (Node) -> WidgetStyle
    val link: Link
    val subtitle: String
    val subtitle_style: (Node) -> WidgetStyle
    val title: String
    val title_style: (Node) -> WidgetStyle

    init {
        this.obj = obj
        // optJSONObject returns null when "icon1" is missing or is not an object, so let is
        // skipped and icon1 stays null.
        icon1 = obj.optJSONObject("icon1")?.let { child -> DataStructureClassiIconParticle(child) }
        // Unlike the text styles, which pass null as the second argument, the icon styles pass
        // AppColor.contrastColor there.
        icon1_style = { node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.contrastColor(node), 12, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
        icon1Text = obj.getStringWithDefault("icon1_text", "")
        icon1Text_style = { node: Node -> WidgetStyle(AppColor.placeholderColor(node), null, 14, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
        icon2 = obj.optJSONObject("icon2")?.let { child -> DataStructureClassiIconParticle(child) }
        icon2_style = { node: Node -> WidgetStyle(AppColor.invertedTextColor(node), AppColor.contrastColor(node), 12, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
        icon2Text = obj.getStringWithDefault("icon2_text", "")
        icon2Text_style = { node: Node -> WidgetStyle(AppColor.placeholderColor(node), null, 14, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
        // The type is non-null Link, so a value is stored here even when the JSON has no "link"
        // key.
        link = obj.optLink("link")
        subtitle = obj.getStringWithDefault("subtitle", "")
        subtitle_style = { node: Node -> WidgetStyle(AppColor.subtitleColor(node), null, 14, Typeface.BOLD, R.style.ClassiFont_Regular, 3) }
        title = obj.getStringWithDefault("title", "")
        // The title is the only style here at size 18 with ClassiFont_Medium; the others use 12 or
        // 14.
        title_style = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, Typeface.BOLD, R.style.ClassiFont_Medium, 3) }
    }
}
