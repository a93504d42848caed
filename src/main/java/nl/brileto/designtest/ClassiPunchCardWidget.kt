/*
 * Builds a punch card from JSON showing the punches collected against a limit, with a circular
 * progress wheel beside it. configureView picks one of three tap behaviours: a checkbox toggle
 * when a submit name and both button particles exist, opening a link when one is defined, or
 * nothing. The toggled current_value is shared with updateCheckmark, which swaps the button icon,
 * and with formData, which submits it as "true" or "false" under the submit name. A positive limit
 * shows amount and limit split by a diagonal line; otherwise "∞" and a subtitle are shown.
 */
package nl.brileto.designtest

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import at.grabner.circleprogress.CircleProgressView

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiPunchCardWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiPunchCardWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_punch_card_widget }
    /**
     * Set after the first fill animation, so later configureView calls on this widget set the
     * wheel value directly instead of replaying the fill.
     */
    var animated = false
    val data = DataStructureClassiPunchCardWidget(obj)
    /**
     * Starts from data.value and is flipped by each tap in checkbox mode; as a field it survives
     * later configureView calls, so re-binding keeps the toggled state.
     */
    var current_value = data.value

    override fun configureView(view: View) {
        view.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(AppColor.backgroundColor(  this).toInt())

        // Checkbox mode needs a non-empty submit name and both particles; if any is missing the
        // widget falls through to the link or inert branch.
        val is_checkbox = (data.submit_name.length > 0 && data.buttonActive != null && data.buttonInactive != null)
        if (is_checkbox) {
            view.findViewById<View>(R.id.constraint_holder).setRipple(this)

            // The value is toggled before updateCheckmark so the icon shows the new state; then
            // the onchange link is opened and the widgets named in onfocusClearGroup are cleared.
            view.onClick {
                current_value = !current_value
                updateCheckmark(view)
                openLink(data.onchange)
                clearWidgetsWithName(data.onfocusClearGroup)
            }
        } else if (data.link.isDefined()) {
            view.findViewById<View>(R.id.constraint_holder).setRipple(this)

            // Start loading the link
            preloadLink(data.link)

            view.onClick { openLink(data.link) }
        } else {
            // A colour of 0 is fully transparent, removing the background; the empty click handler
            // replaces any listener left from an earlier configuration of the same view.
            view.findViewById<ConstraintLayout>(R.id.constraint_holder).backgroundColor = 0
            view.onClick {
                // Nothing to do
            }
        }

        // Punch amount (X in "X of total")
        view.findViewById<TextView>(R.id.amount).setText("${data.amount}")
        view.findViewById<TextView>(R.id.amount).setWidgetStyle(data.amount_style(this))

        // Title
        view.findViewById<TextView>(R.id.title).setText(data.title)
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // Text
        view.findViewById<TextView>(R.id.text).setMarkdown(data.text, this, view.context)
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        // Total punches (for "X of ...")
        // Or a subtitle if there is no limit
        view.findViewById<TextView>(R.id.total).visibility = View.GONE
        view.findViewById<TextView>(R.id.total_subtitle).visibility = View.GONE
        // For example, amount 3 and limit 10 show "3" on the left and "10" on the right with the
        // diagonal line; a limit of 0 or less shows a centred "∞" with the subtitle instead.
        if (data.limit > 0) {
            view.findViewById<TextView>(R.id.amount).gravity = Gravity.LEFT
            view.findViewById<TextView>(R.id.amount).setText("${data.amount}")
            // The actual limit number
            view.findViewById<TextView>(R.id.total).setText("${data.limit}")
            view.findViewById<TextView>(R.id.total).setWidgetStyle(data.limit_style(this))
            view.findViewById<TextView>(R.id.total).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.total).gravity = Gravity.RIGHT
            // The diagonal line
            view.findViewById<FrameLayout>(R.id.diagonal_line).visibility = View.VISIBLE
        } else {
            // The subtitle shown instead of the total
            view.findViewById<TextView>(R.id.total_subtitle).setText(data.totalSubtitle)
            view.findViewById<TextView>(R.id.total_subtitle).setWidgetStyle(data.totalSubtitle_style(this))
            view.findViewById<TextView>(R.id.total_subtitle).visibility = View.VISIBLE

            // Just the punches in the center
            view.findViewById<TextView>(R.id.amount).setText("∞")
            view.findViewById<TextView>(R.id.amount).gravity = Gravity.CENTER
            view.findViewById<TextView>(R.id.total_subtitle).gravity = Gravity.CENTER

            // Hide the diagonal line
            view.findViewById<FrameLayout>(R.id.diagonal_line).visibility = View.GONE
            
        }

        // The round progressbar
        // If limit is zero do not show any progress
        view.findViewById<CircleProgressView>(R.id.progressWheel).maxValue = data.limit.toFloat()
        // Reset to zero immediatly
        view.findViewById<CircleProgressView>(R.id.progressWheel).setValue(0F)

        // And open it after loading
        val value = if (data.limit <= 0) { 0F } else { data.amount.toFloat() }
        // The target value is 0 when the limit is 0 or less, so the wheel stays empty; with amount
        // 3 and maxValue 10 it fills to 3/10. The first call animates from 0 over 1000 ms.
        if (animated) {
            // Already animated once, set the value directly
            view.findViewById<CircleProgressView>(R.id.progressWheel).setValue(value)
        } else {
            // First time: animate the fill
            view.findViewById<CircleProgressView>(R.id.progressWheel).setValueAnimated(0F, value, 1000)
            animated = true
        }
        // Change colors to the appropriate base/contrast colors
        view.findViewById<CircleProgressView>(R.id.progressWheel).setBarColor(AppColor.contrastColor(this).toInt(), AppColor.baseColor(this).toInt())
        // A text size of 0 keeps the wheel's own label hidden, since the numbers are shown in
        // separate TextViews.
        view.findViewById<CircleProgressView>(R.id.progressWheel).textSize = 0
        // The same 5 dp width is used for rim and bar so the bar covers the grey rim exactly; both
        // contours are set to 0.
        val size = view.context.convertDpToPixel(5F)
        view.findViewById<CircleProgressView>(R.id.progressWheel).innerContourSize = 0F
        view.findViewById<CircleProgressView>(R.id.progressWheel).outerContourSize = 0F
        view.findViewById<CircleProgressView>(R.id.progressWheel).setRimWidth(size)
        view.findViewById<CircleProgressView>(R.id.progressWheel).setRimColor(AppColor("#EEEEEE").toInt())
        view.findViewById<CircleProgressView>(R.id.progressWheel).setBarWidth(size)

        // Extra line spacing when no active button is set
        val extra_spacing = if (data.buttonActive == null) { view.context.convertDpToPixel(8F).toFloat() } else { 0F }
        // Adds 8 dp of extra line spacing only when no active button particle is configured.
        view.findViewById<TextView>(R.id.text).setLineSpacing(extra_spacing, 1F)

        // Button icon
        if (is_checkbox) {
            // In checkbox mode the icon follows current_value; otherwise the active particle is
            // always shown.
            updateCheckmark(view)
        } else {
            view.findViewById<BadgeIcon>(R.id.button).setParticle(data.buttonActive, data.buttonActive_style(this), this)

        }
    }

    // Only for checkbox version
    private fun updateCheckmark(view: View) {
        if (current_value) {
            view.findViewById<BadgeIcon>(R.id.button).setParticle(data.buttonActive, data.buttonActive_style(this), this)
        } else {
            view.findViewById<BadgeIcon>(R.id.button).setParticle(data.buttonInactive, data.buttonActive_style(this), this)
        }
    }


    /**
     * Also used as the key under which formData stores the checkbox value.
     */
    override fun getSubmitName(): String { return data.submit_name }

    /**
     * Adds the current toggle state as the string "true" or "false" to the parent's form data.
     */
    override fun formData(): FormData {
        val form_data = super.formData()
        form_data.put(getSubmitName(), if (current_value) { "true" } else { "false" })

        return form_data
    }
}
