/*
 * Turns a TextView into a rounded, coloured badge label, styled either from an explicit Settings
 * value or from particle data combined with a WidgetStyle and a node. Every styling path builds a
 * new GradientDrawable for the background and sets padding converted from dp. The particle methods
 * show the view when data is present and set it GONE for null, so a missing badge takes no layout
 * space.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.WidgetStyle
import org.jetbrains.anko.textColor

class BadgeIcon(context: Context, attr: AttributeSet?) : TextView(context, attr) {

    /**
     * Padding fields are in dp, while corner_radius and border_width are passed to the drawable
     * without conversion.
     */
    data class Settings(
            val title: String,
            val background_color: AppColor,
            val border_width: Int,
            val text_color: AppColor,
            val border_color: AppColor = AppColor.transparent(),
            val corner_radius: Float = 5f,
            val vertical_padding_dp: Float = 0f,
            val horizontal_padding_dp: Float = 10f

    )

    fun setSettings(badge: Settings) {
        text = badge.title
        textColor = badge.text_color.toInt()

        val gd = android.graphics.drawable.GradientDrawable()
        gd.setColor(badge.background_color.toInt()) // Changes this drawbale to use a single color instead of a gradient

        gd.cornerRadius = badge.corner_radius

        /**
         * The stroke is added only for a positive width, so zero or a negative width leaves the
         * background without a border.
         */
        if (badge.border_width > 0) {
            gd.setStroke(badge.border_width, badge.border_color.toInt())
        }
        background = gd

        val p_vertical = context.convertDpToPixel(badge.vertical_padding_dp)
        val p_horizontal = context.convertDpToPixel(badge.horizontal_padding_dp)
        /**
         * Horizontal padding goes on the left and right, and vertical padding on the top and
         * bottom; with the defaults that is 10 dp on each side and none above or below.
         */
        setPadding(p_horizontal, p_vertical, p_horizontal, p_vertical)

    }

    fun setParticle(badge: DataStructureClassiBadgeParticle?, badge_style: WidgetStyle, node: Node) {
        badge?.let { b ->
            text = b.title
            // The style is applied first, so the text colour, background and padding set below are
            // assigned after it.
            setWidgetStyle(badge_style)

            val gd = android.graphics.drawable.GradientDrawable()
            // Colours fall back from the particle to the style to a node-derived value; for
            // example, a particle with no backgroundColor under a style that has one uses the
            // style's colour.
            val bg_color = b.backgroundColor ?: badge_style.background_color ?: AppColor.contrastColor(node)
            val textColor = b.textColor ?: badge_style.text_color ?: AppColor.invertedTextColor(node)

            // The created icon is placed before the text, with 10 px of compound padding between
            // them.
            val icon = IconFactory.createDrawable(context, b.icon, 10, textColor)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            compoundDrawablePadding = 10

            this.textColor = textColor.toInt()
            gd.setColor(bg_color) // Changes this drawbale to use a single color instead of a gradient
            gd.cornerRadius = 5f
            val p = context.convertDpToPixel(10f)
            val p_topbottom = 0
            setPadding(p, p_topbottom, p, p_topbottom)
            background = gd

            visibility = View.VISIBLE
        } ?: run {
            visibility = View.GONE
        }
    }

    /**
     * Here the particle supplies only the title; colours come from the style, then from the node.
     */
    fun setBorderParticle(badge: DataStructureClassiButtonParticle?, badge_style: WidgetStyle, node: Node) {
        badge?.let { b ->
            text = b.title
            setWidgetStyle(badge_style)

            val gd = android.graphics.drawable.GradientDrawable()
            val bg_color = badge_style.background_color ?: AppColor.contrastColor(node)
            val text_color = badge_style.text_color ?: AppColor.invertedTextColor(node)


            this.textColor = text_color.toInt()
            gd.setColor(bg_color.toInt()) // Changes this drawbale to use a single color instead of a gradient
            // A 100 px radius rounds the ends into a pill for heights up to 200 px, and the 4 px
            // stroke uses the text colour as the outline.
            gd.cornerRadius = 100f
            gd.setStroke(4, text_color.toInt())
            val p = context.convertDpToPixel(20f)
            val p_topbottom = context.convertDpToPixel(5f)
            setPadding(p, p_topbottom, p, p_topbottom)
            background = gd

            visibility = View.VISIBLE
        } ?: run {
            visibility = View.GONE
        }
    }

    /**
     * This overload is chosen for a button particle; its text and background colours always come
     * from the node and are assigned after setWidgetStyle.
     */
    fun setParticle(badge: DataStructureClassiButtonParticle?, badge_style: WidgetStyle, node: Node) {
        badge?.let { b ->
            text = b.title
            setWidgetStyle(badge_style)

            val gd = android.graphics.drawable.GradientDrawable()
            val bg_color = AppColor.contrastColor(node)
            val txt_color = AppColor.invertedTextColor(node)

            this.textColor = txt_color.toInt()
            gd.setColor(bg_color) // Changes this drawbale to use a single color instead of a gradient
            gd.cornerRadius = 5f
            val p = context.convertDpToPixel(10f)
            val p_topbottom = 0
            setPadding(p, p_topbottom, p, p_topbottom)
            background = gd

            visibility = View.VISIBLE
        } ?: run {
            visibility = View.GONE
        }
    }

}
