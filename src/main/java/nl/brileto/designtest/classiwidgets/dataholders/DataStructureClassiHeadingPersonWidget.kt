/*
 * Turns a person-heading JSON object into fields for rendering. Each text or image value is read
 * once when the object is built. Each value has a style lambda with a Node receiver that builds a
 * new WidgetStyle every time it runs. Colours come from AppColor for that Node, so they are worked
 * out when styling happens, not stored here.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import android.view.Gravity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiHeadingPersonWidget(val obj: JSONObject) {

    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style: Node.() -> WidgetStyle = {
        WidgetStyle(
            text_color = AppColor.placeholderColor(this),
            max_lines = 1,
            font_size = 18,
                font_appearance = R.style.ClassiFont_Light,
                text_alignment = Gravity.LEFT
            )
        }
        val title = obj.getStringWithDefault("title", "")
        val title_style: Node.() -> WidgetStyle = {
            WidgetStyle(
                text_color = AppColor.textColor(this),
                max_lines = 1,
                font_size = 26,
                font_appearance = R.style.ClassiFont_Bold,
                text_alignment = Gravity.LEFT
            )
        }

        val image: String = obj.getStringWithDefault("image", "")
        val image_style: Node.() -> WidgetStyle = {
            WidgetStyle(font_size = 60)
        }
        /**
         * Each object in the icons array becomes one icon particle, and the list is built eagerly
         * when the object is constructed.
         */
        val icons = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
        val icons_style: Node.() -> WidgetStyle = {
            WidgetStyle(font_size = 20)
        }


    }
