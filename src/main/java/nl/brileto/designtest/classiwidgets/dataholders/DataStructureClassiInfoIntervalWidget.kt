/*
 * Parses an interval widget from a JSONObject during construction: a title, an optional icon, and
 * a from/to text pair. Missing text keys fall back to empty strings. Each style is a
 * Node-to-WidgetStyle function, evaluated when it is applied.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.graphics.Typeface
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoIntervalWidget(obj: JSONObject) {

    val obj: JSONObject
    val fromText: String
    val fromText_style: (Node) -> WidgetStyle
    val icon: DataStructureClassiIconParticle?
    val icon_style: (Node) -> WidgetStyle
    val title: String
    val title_style: (Node) -> WidgetStyle
    val toText: String
    val toText_style: (Node) -> WidgetStyle

    init {
        this.obj = obj
        fromText = obj.getStringWithDefault("from_text", "")
        fromText_style = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
        // The icon stays null unless "icon" holds a JSON object.
        icon = obj.optJSONObject("icon")?.let { child -> DataStructureClassiIconParticle(child) }
        // This style ignores its node and passes only three arguments, leaving WidgetStyle's other
        // parameters at their defaults. It is the only style in this class that uses no AppColor
        // value.
        icon_style = { _: Node -> WidgetStyle(null, null, 20) }
        title = obj.getStringWithDefault("title", "")
        title_style = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 20, Typeface.BOLD, R.style.ClassiFont_Medium, 3) }
        toText = obj.getStringWithDefault("to_text", "")
        // The from and to texts use identical style settings.
        toText_style = { node: Node -> WidgetStyle(AppColor.textColor(node), null, 18, Typeface.BOLD, R.style.ClassiFont_Light, 3) }
    }

}
