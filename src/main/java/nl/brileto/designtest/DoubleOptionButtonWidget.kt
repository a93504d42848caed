/*
 * Turns the "buttons" JSON array into one platform Button per entry inside the widget's root
 * LinearLayout. The nested Button class only holds the parsed name, link and icon string.
 * configureView clears the root, then for each entry preloads its link, builds a single-line
 * button styled with white and this widget's contrast color, and wires its click to openLink.
 */
package nl.brileto.designtest

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DoubleOptionButtonWidget(obj: JSONObject, parent: Node?) : Widget(
        obj, parent) {

    class Button(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val link = obj.optLink("link")
        val icon = obj.getStringWithDefault("icon", "Option.apply(null)")
    }

    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }


    override fun viewResourceIdentifier(): Int = R.layout.double_option_button_widget

    override fun configureView(view: View) {
        // The root view must be a LinearLayout, or this cast throws.
        val layout = view as LinearLayout
        layout.removeAllViews()

        for (button in buttons) {
            preloadLink(button.link)

            val buttonView = android.widget.Button(view.getContext())
            buttonView.setSingleLine(true)
            buttonView.setTextSize(13f)
            buttonView.setText(button.name)
            // Every button gets weight 1, so the buttons share the row's space equally.
            val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            buttonParams.setMargins(10, 10, 10, 10)
            buttonView.layoutParams = buttonParams
            // contrastColor takes this widget, so the button color follows the widget's own
            // context.
            buttonView.applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this).toInt())
            buttonView.applyButtonIcon(button.icon, AppColor.white().toInt())
            buttonView.setOnClickListener {
                this.openLink(button.link)
            }
            layout.addView(buttonView)
        }
    }
}
