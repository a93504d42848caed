package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingWidget(val obj: JSONObject) {
    /**
     * optJSONObject yields null when "icon" is absent or not an object, so icon stays null instead
     * of throwing.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val icon_style: Node.() -> WidgetStyle = {
        WidgetStyle(size = 23)
    }

    /**
     * Missing image keys give "", never null.
     */
    val image: String = obj.getStringWithDefault("image", "")
    val image_style: Node.() -> WidgetStyle = {
        WidgetStyle(size = 40)
    }

    val line1: String = obj.getStringWithDefault("line1", "")
    /**
     * line1 and line2 share identical styling; change both together to keep the rows matching.
     */
    val line1_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.placeholderColor(this),
            maxLines = 1,
            size = 14,
            fontNumber = R.style.ClassiFont_Regular,
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }

    val line2: String = obj.getStringWithDefault("line2", "")
    val line2_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.placeholderColor(this),
            maxLines = 1,
            size = 14,
            fontNumber = R.style.ClassiFont_Regular,
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * The title is sized 18 against 14 for line1 and line2, keeping it the most prominent row.
     */
    val title_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            textColor = AppColor.textColor(this),
            maxLines = 1,
            size = 18,
            fontNumber = R.style.ClassiFont_Medium,
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
    }
}
