/*
 * Wraps one JSON object and reads its header, image, two text lines, title, location and link into
 * fields once, at construction. Each text or image field is paired with a style lambda that builds
 * a WidgetStyle from a Node only when invoked, so its colours come from AppColor for whichever
 * node the caller passes.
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

class DataStructureClassiLocationWidget (val obj: JSONObject) {

    val header: String = obj.getStringWithDefault("header","")
    /**
     * The lambda runs again on every call, so one instance can yield different colours for
     * different Nodes.
     */
    val header_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.subtitleColor(node),null,14,1,R.style.ClassiFont_Medium,3)  }

    val image: String = obj.getStringWithDefault("image","")
    val image_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(null,null,40)  }

    val line1: String = obj.getStringWithDefault("line1","")
    val line1_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.placeholderColor(node),null,18,1,R.style.ClassiFont_Medium,3)  }

    val line2: String = obj.getStringWithDefault("line2","")
    val line2_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.textColor(node),null,14,1,R.style.ClassiFont_Light,3)  }

    val link: Link = obj.optLink("link")
    val location: String = obj.getStringWithDefault("location","")
    val title: String = obj.getStringWithDefault("title","")
    val title_style: (Node) -> WidgetStyle = { node ->  WidgetStyle(AppColor.textColor(node),null,20,1,R.style.ClassiFont_Medium,3)  }
}
