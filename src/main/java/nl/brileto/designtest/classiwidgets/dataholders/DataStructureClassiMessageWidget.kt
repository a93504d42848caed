/*
 * Reads the title, text, top-right text, image, link and an optional badge of a message entry from
 * one JSON object, all in the constructor. The style lambdas stay unevaluated until a caller
 * supplies a Node, and then build a WidgetStyle whose colours AppColor resolves for that node.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiMessageWidget (val obj: JSONObject) {

    /**
     * optJSONObject gives null when the key is missing or is not an object, so the badge is null
     * then, and a DataStructureClassiBadgeParticle is built only from a real object.
     */
    val badge: DataStructureClassiBadgeParticle? = if(obj.optJSONObject("badge")  != null){ DataStructureClassiBadgeParticle(obj.optJSONObject("badge")) } else {null}
    val badge_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.invertedTextColor(node),AppColor.highlightColor(node),20)  }

    val image: String = obj.getStringWithDefault("image","")
    val image_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(null,null,40)  }

    val link: Link = obj.optLink("link")
    val text: String = obj.getStringWithDefault("text","")
    val text_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.textColor(node),null,16,3,R.style.ClassiFont_Light,3)  }

    val title: String = obj.getStringWithDefault("title","")
    val title_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.textColor(node),null,18,1,R.style.ClassiFont_Medium,3)  }

    /**
     * The JSON key is "top_right_text", which differs from the field name.
     */
    val topRightText: String = obj.getStringWithDefault("top_right_text","")
    val topRightText_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.subtitleColor(node),null,14,1,R.style.ClassiFont_Light,5)  }
}
