/*
 * Builds a horizontal row of up to four tappable buttons from the widget JSON's "buttons" array.
 * configureView empties the holder and inflates one item view per button. It picks each item's
 * picture from an image, then a named icon, then a fallback help icon, and colours icon and label
 * with the contrast color. Each item gets an equal layout weight, and tapping one opens its link
 * and briefly dims it.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ButtonRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.button_row_widget
    override fun separator_default(): Boolean = true

    override fun configureView(view: View) {
        // Reads one button entry with defaults, so a missing name shows "???" and a missing image
        // or icon becomes an empty string.
        class Button(btnObj: JSONObject) {
            val icon: String = btnObj.getStringWithDefault("icon", "")
            val image: String = btnObj.getStringWithDefault("image", "")
            val mask: Boolean = btnObj.optBoolean("mask", false)
            val name: String = btnObj.getStringWithDefault("name", "???")
            val link: Link = btnObj.optLink("link")
        }

        view.backgroundColor = AppColor.backgroundColor(this).toInt()
        // Mapping happens on every configureView call, so edits to obj show up the next time the
        // view is configured.
        val buttons: List<Button> = obj.getJSONObjectArray("buttons").map { Button(it) }
        val icon_color: AppColor = AppColor.contrastColor(this)
        // Clearing first stops items from piling up when configureView runs again on a reused
        // view.
        view.findViewById<LinearLayout>(R.id.buttons_holder).removeAllViews()
        val N_buttons_to_display = 4f
        // Gives each item a weight of 1 / 4 = 0.25, whatever the number of buttons.
        val width = 1f / N_buttons_to_display
        // Buttons after the fourth are dropped; e.g. six entries show the first four. This literal
        // 4 is separate from N_buttons_to_display.
        for (btn in buttons.subList(0, Math.min(4,buttons.size))) {
            val mBtn = activity!!.inflate(R.layout.button_row_widget_item)
            // An image wins over an icon, so a button with both set shows only the image, tinted
            // with the contrast color.
            if (!btn.image.isBlank()) {
                mBtn.findViewById<SquareHolder>(R.id.icon_holder).backgroundColor = AppColor.transparent().toInt()
                mBtn.findViewById<ImageHolder>(R.id.icon).setImage(btn.image, icon_color.toInt())
            }
            else if (!btn.icon.isBlank()) {
                mBtn.findViewById<SquareHolder>(R.id.icon_holder).backgroundColor = AppColor.transparent().toInt()
                mBtn.findViewById<ImageHolder>(R.id.icon).setIcon(btn.icon, 20, icon_color)
            }
            else {
                mBtn.findViewById<SquareHolder>(R.id.icon_holder).backgroundColor = AppColor.transparent().toInt()
                mBtn.findViewById<ImageHolder>(R.id.icon).setIcon("md-help-outline", 20, icon_color) //fallback question mark
            }
            mBtn.findViewById<TextView>(R.id.text).text = btn.name
            mBtn.findViewById<TextView>(R.id.text).textColor = icon_color.toInt()
            mBtn.updateLinearLayoutParams (weight = width)
            mBtn.onClick {
                openLink(btn.link)
                // Tap feedback: fades to half opacity, and the posted runnable fades back to full
                // after 500 ms. The link is opened before the animation starts.
                mBtn.animate().alpha(0.5f)
                mBtn.postDelayed({mBtn.animate().alpha(1f)}, 500)
            }
            view.findViewById<LinearLayout>(R.id.buttons_holder).addView(mBtn)
        }
    }
}
