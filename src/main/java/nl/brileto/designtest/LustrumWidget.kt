/*
 * Builds a guest-page widget from JSON: an optional header image, a grid of tappable buttons in
 * rows of three, and a clickable "powered by" label. The buttons are parsed once when the widget
 * is created. configureView clears the button rows and builds them again on each call, preloading
 * and binding each button's link and delaying each button's entry animation a little more than the
 * one before. setRecyclerSize later stretches the view to fill the remaining height and sizes the
 * header holder, but only when there are fewer than seven buttons.
 */
package nl.brileto.designtest

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class LustrumWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Reads one entry of the "buttons" array: a missing icon or image becomes an empty string, and
     * a missing name shows as "???".
     */
    class Button(btnObj: JSONObject) {
        val icon = btnObj.getStringWithDefault("icon", "")
        val image = btnObj.getStringWithDefault("image", "")
        val mask = btnObj.optBoolean("mask", false)
        val name = btnObj.getStringWithDefault("name", "???")
        val link = btnObj.optLink("link")
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_page_lustrum_button_holder
    }

    /**
     * Evaluated once at construction, so configureView and setRecyclerSize share this same list on
     * every call.
     */
    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun configureView(view: View) {
        val header_image = obj.getStringWithDefault("header_image", "")
        val powered_by = obj.getStringWithDefault("powered_by", "Powered by Example Apps B.V.")

        // The fixed fallback link is used only when the key is absent; a present value always goes
        // through optLink.
        val powered_by_link: Link = if (obj.has("powered_by_link"))
            obj.optLink("powered_by_link")
        else Link.applyString("extern-link:http://poweredby.example")

        // Clearing first stops rows from piling up when the same view is configured again.
        view.findViewById<LinearLayout>(R.id.items).removeAllViews()

        // An empty header_image hides the image holder instead of loading nothing into it.
        if (header_image.isEmpty()) {
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.imageViewBackground).setImage(header_image)
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.VISIBLE
        }

        view.setBackgroundColor(0)
        view.findViewById<LinearLayout>(R.id.items).setBackgroundColor(0)

        // count is not reset per row, so the animation delay keeps growing across all rows.
        var count = 0;
        val offset = 350
        val steps = 50

        // Buttons are laid out in rows of three
        for (row in buttons.asSequence().batch(3)) {
            val rowLayout = LinearLayout(view.context)
            rowLayout.setBackgroundColor(0)
            rowLayout.orientation = LinearLayout.HORIZONTAL
            var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, 0, 0, 0)
            layoutParams.gravity = Gravity.CENTER
            rowLayout.layoutParams = layoutParams

            view.findViewById<LinearLayout>(R.id.items).addView(rowLayout)

            for (button in row) {
                preloadLink(button.link)
                val btnLayout = LinearLayout(view.context)
                btnLayout.weightSum = 1f
                btnLayout.orientation = LinearLayout.VERTICAL

                // Zero width with weight 1 splits the row evenly among its buttons, and a short
                // last row spreads its one or two buttons over the full width.
                var layoutParamsRow = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParamsRow.gravity = Gravity.CENTER
                layoutParamsRow.weight = 1f
                btnLayout.layoutParams = layoutParamsRow


                rowLayout.addView(btnLayout)

                val buttonView = LayoutInflater.from(view.context).inflate(R.layout.guest_page_lustrum_button, null)

                buttonView.findViewById<TextView>(R.id.buttontext).text = button.name
                buttonView.setIconAndImage(button.icon, button.image, button.mask, colorWithName(Node.Colors.BaseColor).toInt())

                btnLayout.setBackgroundColor(0)
                btnLayout.addView(buttonView);

                buttonView.setOnClickListener({
                    openLink(button.link)
                })

                // The delay is count * 50 + 350 milliseconds: the first button waits 350 ms, the
                // second 400 ms, and the fourth (the first of row two) 500 ms.
                val animation = AnimationUtils.loadAnimation(view.context, R.anim.guest_lustrum_button)

                // Each next button starts its animation a bit later
                animation.startOffset = (count++ * steps + offset).toLong()
                btnLayout.startAnimation(animation)
            }
        }

        var powered = view.findViewById<TextView>(R.id.powered)
        powered.text = powered_by
        powered.setTextColor(AppColor.white().toInt())
        // setTextAlignment exists only from API 17, so older devices keep the layout's default
        // alignment.
        if (Build.VERSION.SDK_INT >= 17) {
            powered.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        }

        powered.setOnClickListener({ openLink(powered_by_link) })
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // Only grids of up to six buttons (two rows) are resized; larger grids keep their size.
        if (buttons.count() < 7) {
            // Sums the measured heights of the widgets above; widgets without a view are skipped.
            var missing_height = before.mapNotNull { it.view?.height }.sum()
            // For example, width 1000, height 1800 and 600 above give max(700, 1200) = 1200.
            val min_height = Math.max((width * 0.7).toInt(), height - missing_height)

            view.layoutParamsSetSize(width, min_height)
            // Half of the full height, not of min_height: a height of 1800 gives a header holder
            // of 900.
            val logo_height = height / 2

            AlmaLog.d("Logo height " + height)
            view.findViewById<FrameLayout>(R.id.imageViewBackgroundHolder).layoutParamsSetSize(null, logo_height, null)
        }
    }
}
