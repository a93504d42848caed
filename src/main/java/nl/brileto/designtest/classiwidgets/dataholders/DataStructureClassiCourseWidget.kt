package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * Holds one course card parsed from JSON, plus style functions that are evaluated per node. The
 * colours come from that node through AppColor, so one instance can render differently under
 * different nodes.
 */
class DataStructureClassiCourseWidget(val obj: JSONObject) {
    val image: String
    val line1: String
    val link: Link
    val subtitle: String
    val title: String
    init{
        // A missing text field becomes an empty string, never null, so the views can bind these
        // values without null checks.
        image = obj.getStringWithDefault(param = "image", default = "")
        line1 = obj.getStringWithDefault(param = "line1", default = "")
        link = obj.optLink(param = "link")
        subtitle = obj.getStringWithDefault(param = "subtitle", default = "")
        title = obj.getStringWithDefault(param = "title", default = "")
    }

/****************** Styles ******************/

    /**
     * The style to be applied to the Image{}
     */
    val image_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            fontsize = 80
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val line1_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.baseColor(node),
            fontsize = 14,
            lines = 1,
            typeface = R.style.ClassiFont_Medium,
            gravity = Gravity.LEFT
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val subtitle_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.placeholderColor(node),
            fontsize = 14,
            lines = 1,
            typeface = R.style.ClassiFont_Medium,
            gravity = Gravity.LEFT
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.textColor(node),
            fontsize = 18,
            lines = 2,
            typeface = R.style.ClassiFont_Medium,
            gravity = Gravity.LEFT
        )
    }
}
