/*
 * Shows a stamp card with header texts, a rounded gradient background that opens a link on click,
 * a progress bar filled to a percentage of its width, and an optional alert row. Values come from
 * JSON with defaults, and configureView binds them to the layout. Because the bar may have no
 * width before layout, onAttach sizes it once right away and once more on the first global layout
 * pass.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class StampCardWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.stamp_card_widget

    val title: String = obj.getStringWithDefault("title", "", false)
    val sub_title: String = obj.getStringWithDefault("sub_title", "", false)
    val right_top_text: String = obj.getStringWithDefault("right_top_text", "", false)

    val used_color = obj.optColor("used_color", AppColor(Color.RED)!!)!!
    val available_color = obj.optColor("available_color", AppColor(Color.TRANSPARENT)!!)!!
    val card_color = obj.optColor("background_color", AppColor.grey())!!
    val text_color_int = AppColor.white()

    val alert_icon = obj.getStringWithDefault("alert_icon", "md-alert-triangle", false)
    val alert_color = obj.optColor("alert_color", AppColor("#000000")!!)!!
    val alert_text: String = obj.getStringWithDefault("alert_text", "", false)

    /**
     * Percent of the progress bar to fill, 27 when the key is absent; the value is used as read.
     */
    val percentage = obj.optInt("percentage", 27)
    val link: Link = obj.optLink("link")


    override fun configureView(view: View) {
        preloadLink(link)

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.subtitle1).text = sub_title
        view.findViewById<TextView>(R.id.availability).text = right_top_text

        // Diagonal gradient from the card colour to a lightened version of it, applied with a
        // ripple in AppColor.contrastColor.
        val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(card_color.toInt(), card_color.lighten(80).toInt()))
        gd.cornerRadius = 25f
        view.findViewById<View>(R.id.background_card).setRippleWithDrawable(
            gd,
            AppColor.contrastColor(this)
        )
        // From API 21 on, the card's children are clipped to its rounded background outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            view.findViewById<LinearLayout>(R.id.background_card).clipToOutline = true
        }

        val headerColor = AppColor.black()
        headerColor.alpha = 20
        view.findViewById<LinearLayout>(R.id.header).backgroundColor = headerColor.toInt()

        view.findViewById<TextView>(R.id.title).setTextColor(text_color_int.toInt())
        view.findViewById<TextView>(R.id.subtitle1).setTextColor(text_color_int.toInt())
        view.findViewById<TextView>(R.id.availability).setTextColor(text_color_int.toInt())
        // SRC_IN replaces the arrow icon's colours with the white text colour while keeping its
        // alpha.
        view.findViewById<ImageHolder>(R.id.next).setColorFilter(text_color_int.toInt(), PorterDuff.Mode.SRC_IN)

        view.findViewById<LinearLayout>(R.id.background_card).setOnClickListener {
            openLink(link)
        }

        view.findViewById<LinearLayout>(R.id.progress_holder).backgroundColor = available_color.toInt()
        view.findViewById<View>(R.id.progress_used).backgroundColor = used_color.toInt()


        // First sizing pass using whatever width the holder has now, which may still be 0 before
        // layout and gives a zero-width used bar.
        onAttach(view)
        val observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onAttach(view)
                // Removed after its first call, so the bar is resized once per configureView
                // rather than on every later layout pass.
                view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.addOnGlobalLayoutListener(observer)


        if(alert_text.isNotBlank()) {
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.alert_text).text = alert_text
            view.findViewById<TextView>(R.id.alert_text).setTextColor(alert_color.toInt())

            view.findViewById<ImageHolder>(R.id.alert_image).setIcon(alert_icon, 50, alert_color.toInt())
        } else {
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility = View.GONE
        }

    }


    override fun onAttach(view: View) {
        super.onAttach(view)
        val progress = view.findViewById<LinearLayout>(R.id.progress_holder)
        // Integer maths truncates: a 333px holder at 27 percent gives 333 * 27 / 100 = 89px.
        val usedWidth = progress.width * percentage / 100
        // This local shadows the parameter, so from here on view means the used part of the bar.
        val view = view.findViewById<View>(R.id.progress_used)
        val params = view.layoutParams
        (params as? LinearLayout.LayoutParams)?.apply {
            this.width = usedWidth
            view.layoutParams = params
        }
    }
}
