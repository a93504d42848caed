/*
 * Renders the JSON buttons array as rows of square buttons inside the view's items container, and
 * rebuilds that container on every configure call. Each entry is parsed into a local Button
 * holder, and its link is preloaded. A guest_page_monochrome_button layout is then inflated for it
 * and given the icon, the image, the highlight color and a click handler that opens the link. Each
 * cell starts an entry animation, and the delay grows with the button's position across all rows.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.guest_page_monochrome_button.view.*
import kotlinx.android.synthetic.main.guest_page_monochrome_button_holder.view.*
import nl.brileto.designtest.extensions.SUGAR_getDisplaySize
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

/// Widget with rows of three round buttons, each with an icon and an image
class MonochromeWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /// The layout that represents this item
    /// - returns: R.layout.guest_page_monochrome_button_holder
    override fun viewResourceIdentifier() = R.layout.guest_page_monochrome_button_holder

    /// Configure the reusable view
    override fun configureView(view: View) {
        // Parses one entry of the buttons array, where absent strings fall back to the given
        // defaults.
        class Button(obj: JSONObject) {
            val icon: String        //< The icon
            val image: String       //< The background image
            val mask: Boolean       //< Masks the background image
            val name: String        //< Name of the button
            val link: Link          //< The link to follow

            init {
                icon = obj.getStringWithDefault("icon", "")
                image = obj.getStringWithDefault("image", "")
                mask = obj.optBoolean("mask", false)
                name = obj.getStringWithDefault("name", "???")
                link = obj.optLink("link")
            }

        }

        // Buttons keep the order of the JSON array, which sets both their row placement and their
        // animation order.
        val buttons = this.obj.getJSONObjectArray("buttons").map { Button(it) }

        // The view is reused, so without clearing it, rows from an earlier configure would stay
        // and the buttons would appear twice.
        view.items.removeAllViews()
        view.items.setBackgroundColor(Color.TRANSPARENT)

        // Animation delay of each button: start_at + index * delay_per_item
        var count = 0
        val start_at = 350
        val delay_per_item = 100

        // Each batch of up to three buttons becomes one horizontal row.
        buttons.asSequence().batch(3).forEach {
            val row = LinearLayout(view.context)
            row.setBackgroundColor(Color.TRANSPARENT)
            row.orientation = LinearLayout.HORIZONTAL
            val llp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

            llp.setMargins(0, 0, 0, 0)
            llp.gravity = Gravity.CENTER // setting layout_gravity of child
            row.layoutParams = llp

            view.items.addView(row)

            it.forEach {
                preloadLink(it.link)

                val linearLayout = LinearLayout(view.context)
                linearLayout.weightSum = 1f
                linearLayout.orientation = LinearLayout.VERTICAL
                // Integer third of the display width minus 10 px, used for both sides, so cells
                // are square; a 1080 px display gives 1080/3 - 10 = 350.
                val width = view.context.SUGAR_getDisplaySize().x/3 - 10
                val widthParams = LinearLayout.LayoutParams(width, width)
                widthParams.gravity = Gravity.START
                linearLayout.layoutParams = widthParams

                row.addView(linearLayout)

                val inflater = LayoutInflater.from(view.context)
                // It is inflated without a parent, so the layout params are set explicitly on the
                // next line.
                val cline = inflater.inflate(R.layout.guest_page_monochrome_button, null)
                cline.layoutParams = widthParams

                cline.setIconAndImage(it.icon, it.image, false, colorWithName(Colors.HighlightColor).toInt())

                // The cast throws ClassCastException if button_background's background is not a
                // GradientDrawable.
                val drawable: GradientDrawable = cline.button_background.background as GradientDrawable
                drawable.setColor(colorWithName(Colors.HighlightColor).toInt())

                linearLayout.setBackgroundColor(Color.TRANSPARENT)
                linearLayout.addView(cline)
                // Here it refers to the inner-loop Button, because the listener's own parameter is
                // named with an underscore.
                cline.setOnClickListener {_ -> openLink(it.link) }
                val animation = AnimationUtils.loadAnimation(view.context, R.anim.guest_lustrum_button)
                // count is not reset per row, so the fifth button (count 4) starts after 4 * 100 +
                // 350 = 750 ms.
                animation.startOffset = ((count * delay_per_item) + start_at).toLong()
                count += 1

                // The animation plays on the view with id transition, found through the synthetic
                // accessor on the cell container.
                linearLayout.transition.startAnimation(animation)
            }
        }
    }

}
