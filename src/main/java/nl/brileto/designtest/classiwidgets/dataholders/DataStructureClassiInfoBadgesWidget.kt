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

class DataStructureClassiInfoBadgesWidget(val obj: JSONObject) {

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Styles are lambdas, so colors resolve against the given node on each call. Title and
     * subtitle both take one to three lines.
     */
    val title_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(color = AppColor.textColor(n), size = 18, minLines = 1, fontStyle = R.style.ClassiFont_Medium, lines = 3) }

    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(color = AppColor.placeholderColor(n), size = 14, minLines = 1, fontStyle = R.style.ClassiFont_Regular, lines = 3) }

    /**
     * A missing or non-boolean state defaults to true.
     */
    val state: Boolean = obj.optBoolean("state", true)
    val state_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(color = AppColor.invertedTextColor(n)) }

    val link: Link = obj.optLink("link")
    val badges: List<DataStructureClassiBadgeParticle> = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    /**
     * Only size is set, and the node argument is unused.
     */
    val badges_style: (n: Node) -> WidgetStyle = { n -> WidgetStyle(size = 14) }

}
