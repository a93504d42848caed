/*
 * Holds the display data for a course widget, which is read from JSON once in the constructor,
 * plus one style function for each of the image, line1, subtitle and title. Each style lambda
 * builds a new WidgetStyle for the Node it is given, so colors come from AppColor for that node.
 * The title gets size 18 over up to two lines, while line1 and subtitle get size 14 on one line
 * each. All three labels are left aligned.
 */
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
 * Every field is assigned in init, so an instance is complete once it is constructed.
 */
class DataStructureClassiCourseWidget(val obj: JSONObject) {
    val image: String
    val line1: String
    val link: Link
    val subtitle: String
    val title: String
    init{
        // Each text key is read with an empty-string default, so a view can bind these fields
        // without null checks.
        image = obj.getStringWithDefault(key = "image", default = "")
        line1 = obj.getStringWithDefault(key = "line1", default = "")
        // link gets no default here, but its non-null Link type means a value is always stored.
        link = obj.optLink(key = "link")
        subtitle = obj.getStringWithDefault(key = "subtitle", default = "")
        title = obj.getStringWithDefault(key = "title", default = "")
    }

/****************** Styles ******************/

    /**
     * The style to be applied to the Image{}
     */
    val image_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            font_size = 80
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val line1_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.baseColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.LEFT
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val subtitle_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.placeholderColor(node),
            font_size = 14,
            max_lines = 1,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.LEFT
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            text_color = AppColor.textColor(node),
            font_size = 18,
            max_lines = 2,
            font_appearance = R.style.ClassiFont_Medium,
            text_alignment = Gravity.LEFT
        )
    }
}
