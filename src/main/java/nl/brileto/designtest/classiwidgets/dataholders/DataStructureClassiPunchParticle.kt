package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class DataStructureClassiPunchParticle(val obj: JSONObject) {
    /**
     * "background_color" goes through optColor rather than a style lambda.
     */
    val backgroundColor = obj.optColor("background_color")

    /**
     * This is null when "badge" is missing or is not a JSON object.
     */
    val badge = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }

    /**
     * The badge background comes from contrastColor, not placeholderColor.
     */
    val badge_style = { i: Node ->
        WidgetStyle(textColor = AppColor.invertedTextColor(i),
            backgroundColor = AppColor.contrastColor(i),
            numberOfLines = 1,
            fontId = R.style.ClassiFont_Medium,
            fontSize = 6,
            lineHeight = 17)
    }

    val line1 = obj.getStringWithDefault("line1", "")
    /**
     * line1 and line2 use identical styles.
     */
    val line1_style = { i: Node ->
        WidgetStyle(textColor = AppColor.placeholderColor(i), fontSize = 14, numberOfLines = 1, fontId = R.style.ClassiFont_Medium, lineHeight = 17)
    }

    val line2 = obj.getStringWithDefault("line2", "")
    val line2_style = { i: Node ->
        WidgetStyle(textColor = AppColor.placeholderColor(i), fontSize = 14, numberOfLines = 1, fontId = R.style.ClassiFont_Medium, lineHeight = 17)
    }

    val link = obj.optLink("link")
}
