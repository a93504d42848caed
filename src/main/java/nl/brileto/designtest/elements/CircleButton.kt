/*
 * Draws a circular button on a FrameLayout in one of two forms: an icon centred in a filled
 * circle, or a text badge inflated from the circular_button layout. setSettings builds the icon
 * form from a SettingsIcon. setButtonParticle and setIconParticle only map particle data, plus
 * this view's size, elevation and border fields, into a SettingsIcon before calling setSettings.
 * setBadgeParticle builds the badge directly from the same fields. Each path clears the existing
 * children first, so set the fields before the call that should use them.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.support.v13.view.ViewCompat
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlinx.android.synthetic.main.circular_button.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiIconParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

class CircleButton(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * The fields are read only when a particle method runs, so changing one later alters nothing
     * on screen until such a method is called again.
     */
    var border_width = 0
    /**
     * Passed as the fallback argument to layoutParamsSetSize when setSettings sizes this view.
     */
    var fallback: ViewGroup.LayoutParams? = null
    var set_elevation = 0.0f
    /**
     * Sizes are in dp and are converted with convertDpToPixel where they are used.
     */
    var outer_size = 40.0f
    var inner_size = 24.0f
    var border_color = AppColor.transparent()

    /**
     * Sizes are in dp; background fills the circle and text_color tints the icon.
     */
    data class SettingsIcon(
            val inner_size: Float,
            val outer_size: Float,
            val icon: String,
            val elevation: Float = 0.0f,
            val border_width: Int = 0,
            val border_color: AppColor = AppColor.white(),
            val background: AppColor = AppColor.classi_blue,
            val text_color: AppColor = AppColor.white()
    )

    fun setSettings(settings: SettingsIcon) {
        // Clearing first lets this method be called repeatedly without stacking icon holders.
        removeAllViews()

        background = ContextCompat.getDrawable(context, R.drawable.cirle)
        setGradientBackgroundColor(settings.background)

        // A zero or negative border_width is passed to setGradientBorder as 0, but the border
        // color is still passed either way.
        if (settings.border_width > 0) {
            setGradientBorder(settings.border_width, settings.border_color)
        } else {
            setGradientBorder(0, settings.border_color)
        }

        // Elevation is applied only when positive, and child and padding clipping are turned off
        // alongside it.
        if (settings.elevation > 0.0f) {
            clipToPadding = false;
            clipChildren = false;
            ViewCompat.setElevation(this, settings.elevation);
        }

        val outer = context.convertDpToPixel(settings.outer_size)
        this.layoutParamsSetSize(outer, outer, fallback)

        val image_holder = ImageHolder(context, null)
        val inner_size = context.convertDpToPixel(settings.inner_size)
        val lp = FrameLayout.LayoutParams(inner_size, inner_size)
        // The margin centres the icon: an outer size of 40 and an inner size of 24 give (40 − 24)
        // / 2 = 8 dp on every side, so 8 + 24 + 8 spans the 40 dp circle.
        val diff = context.convertDpToPixel((settings.outer_size - settings.inner_size) / 2)
        lp.leftMargin = diff
        lp.topMargin = diff
        lp.rightMargin = diff
        lp.bottomMargin = diff
        lp.gravity = Gravity.CENTER
        image_holder.setLayoutParams(lp)
        image_holder.setIcon(settings.icon, 24, settings.text_color)
        this.addView(image_holder)

    }


    fun setBadgeParticle(data: DataStructureClassiBadgeParticle, fallback: Node) {
        removeAllViews()

        // Null badge colors fall back to colors derived from the fallback node: a contrast color
        // for the fill and an inverted text color for the title.
        var bitcolor: AppColor? = data.backgroundColor
        if (bitcolor == null) {
            bitcolor = AppColor.contrastColor(fallback)
        }

        var txtColor = data.textColor
        if (txtColor == null) {
            txtColor = AppColor.invertedTextColor(fallback)
        }
        val size = context.convertDpToPixel(outer_size)

        val layout = context.inflate(R.layout.circular_button)
        layout.text.text = data.title
        layout.text.setAppTextColor(txtColor)

        // Unlike setSettings, the border is set only when border_width is positive, and it goes on
        // the inflated text view rather than on this view.
        if (border_width > 0) {
            layout.text.setGradientBorder(border_width, border_color)
        }
        layout.text.background = ContextCompat.getDrawable(context, R.drawable.cirle)
        layout.text.setGradientBackgroundColor(bitcolor)
        // The text view is sized as a square using outer_size converted to pixels.
        layout.text.layoutParamsSetSize(size, size)

        this.addView(layout)
    }

    fun setButtonParticle(data: DataStructureClassiButtonParticle, fallback: Node) {
        val color = AppColor.baseColor(fallback)
        val icon = data.icon
        val color2 = AppColor.invertedTextColor(fallback)
        // Argument order matters here: the inverted text color becomes the background and the base
        // color becomes text_color.
        val settings = SettingsIcon(
                inner_size,
                outer_size,
                icon,
                set_elevation,
                border_width,
                border_color,
                color2,
                color)
        setSettings(settings)
    }


    fun setIconParticle(data: DataStructureClassiIconParticle, fallback: Node) {
        // Colors given in the data take priority: color tints the icon and backgroundColor fills
        // the circle, and each falls back to a color derived from the fallback node.
        val color = data.color ?: AppColor.baseColor(fallback)
        val icon = data.icon
        val color2 = data.backgroundColor ?: AppColor.invertedTextColor(fallback)
        val settings = SettingsIcon(
                inner_size,
                outer_size,
                icon,
                set_elevation,
                border_width,
                border_color,
                color2,
                color)
        setSettings(settings)
    }

}
