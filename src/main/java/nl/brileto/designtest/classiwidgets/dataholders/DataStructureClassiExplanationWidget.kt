package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

/**
 * Holds an explanation card parsed from JSON: an image, a title, a body text and an optional
 * button. Each style is computed from the node passed in, so colours follow that node.
 */
class DataStructureClassiExplanationWidget(val obj: JSONObject) {
    val button: DataStructureClassiButtonParticle?
    val image: String
    val text: String
    val title: String
    init{
        // optJSONObject yields null when "button" is absent or is not an object, so the view must
        // handle a card without a button.
        button = obj.optJSONObject("button")?.let{DataStructureClassiButtonParticle(it)}
        // Missing strings default to empty rather than null.
        image = obj.getStringWithDefault(param = "image", default = "")
        text = obj.getStringWithDefault(param = "text", default = "")
        title = obj.getStringWithDefault(param = "title", default = "")
    }

/****************** Styles ******************/

    /**
     * The style to be applied to the Button{}
     */
    val button_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.invertedTextColor(node),
            background = AppColor.highlightColor(node),
            fontsize = 18,
            lines = 1,
            typeface = R.style.ClassiFont_Medium,
            gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }

    /**
     * The style to be applied to the Image{}
     */
    val image_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            fontsize = 270
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val text_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.textColor(node),
            fontsize = 18,
            lines = 4,
            typeface = R.style.ClassiFont_Light,
            gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }

    /**
     * The style to be applied to the Label{}
     */
    val title_style: (node: Node) -> WidgetStyle = { node ->
        WidgetStyle(
            color = AppColor.textColor(node),
            fontsize = 32,
            lines = 1,
            typeface = R.style.ClassiFont_Bold,
            gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }
}
