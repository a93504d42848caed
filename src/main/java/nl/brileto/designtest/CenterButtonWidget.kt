/*
 * Reads name, icon and link from the JSON at construction. configureView styles center_button with
 * white and the contrast colour and gives it a click listener that opens the link.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.Button

import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * One button centred in its row, showing name and an optional icon; a tap opens link.
 */
class CenterButtonWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * A missing name shows "???". A missing icon stays empty, and then no icon is applied.
     */
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.center_button_widget

    override fun configureView(view: View) {
        preloadLink(link)

        val button = view.findViewById<Button>(R.id.center_button)
        button.text = name
        button.applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this).toInt())
        // isBlank also rejects whitespace-only names, so applyButtonIcon only ever gets a
        // non-blank icon.
        if (!icon.isBlank()) {
            button.applyButtonIcon(icon, AppColor.white().toInt())
        }
        // The tap goes through the button's own listener, because this widget overrides neither
        // isSelectable nor onSelect.
        button.setOnClickListener {
            openLink(link)
        }
    }
}
