/*
 * A select-style input particle. It draws the chosen option's title, or a placeholder when nothing
 * is chosen, inside the widget's value holder. A click opens a full-screen dialog that lists every
 * option and puts a checkmark on the selected one. Picking an option updates current_value and
 * current_title, and a delayed callback then redraws the parent, clears a widget group, follows
 * the change link, dismisses the dialog and follows the option's own link. formData submits
 * current_value under the data's submit name.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.app.Dialog
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

class SelectParticle(parent: ClassiInputWidget, data: DataStructureClassiInputSelectParticle) : BaseParticle<DataStructureClassiInputSelectParticle>(parent, data) {

    var current_value: String = data.value
    /**
     * Starts as the raw value. drawValue replaces it with the matching option's title, or with the
     * value itself when no option matches.
     */
    var current_title: String = data.value


    override fun formData(formData: FormData): FormData {
        // Submits the stored value, not the displayed title, so what is sent does not depend on
        // drawValue having run.
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {

        val text_view = TextView(view.context)
        text_view.gravity = Gravity.END
        text_view.maxLines = 2
        text_view.padding = view.context.convertDpToPixel(8f)
        // setTextAppearance(int) exists only from API 23, so older devices keep the default text
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text_view.setTextAppearance(R.style.ClassiFont_Regular)
        }
        text_view.ellipsize = TextUtils.TruncateAt.END
        // Takes the first option whose value equals current_value. For example, value "nl" with
        // option ("nl", "Netherlands") shows "Netherlands", and an unmatched "xx" shows "xx".
        val option = data.options.filter { it.value == current_value }.firstOrNull()
        current_title = option?.title ?: current_value

        // Blank means empty or whitespace only. In that case the placeholder is drawn in a
        // placeholder colour lightened by 50.
        if (current_value.isBlank()) {
            text_view.text = data.placeholder
            text_view.textColor = AppColor.placeholderColor(parent).lighten(50).toInt()
        } else {
            text_view.text = current_title
            text_view.textColor = AppColor.placeholderColor(parent).toInt()
        }

        text_view.updateLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = view.context.convertDpToPixel(16f), bottomMargin = view.context.convertDpToPixel(16f))
        // Emptying the holder first stops repeated redraws from stacking several text views.
        view.findViewById<RelativeLayout>(R.id.value_holder).removeAllViews()
        view.findViewById<RelativeLayout>(R.id.value_holder).addView(text_view)
    }

    /**
     * Reassigned on every click. The back button and option taps dismiss whichever dialog was
     * opened last.
     */
    var dialog: Dialog? = null

    override fun onClick(view: View) {

        val popupview = view.context.inflate(R.layout.classi_input_widget_select_popup)

        val back = CircleButton.SettingsIcon(
                inner_size = 32f,
                outer_size = 40f,
                icon = "cl_arrow_left",
                background = AppColor.transparent(),
                text_color = AppColor.highlightColor(parent))

        popupview.findViewById<CircleButton>(R.id.popup_back_button).setSettings(back)
        popupview.findViewById<CircleButton>(R.id.popup_back_button).onClick {
            dialog?.dismiss()
        }

        // The loading text stays until the delayed list build replaces it with data.title.
        popupview.findViewById<TextView>(R.id.popup_title).text = view.context.getString(R.string.app_loading)

        dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar);
        dialog?.setContentView(popupview)
        dialog?.show()

        // The options are inflated 100 ms after the dialog is shown, so the dialog first appears
        // with only the loading title.
        popupview.findViewById<LinearLayout>(R.id.popup_value).postDelayed({
            popupview.findViewById<LinearLayout>(R.id.popup_value).removeAllViews()

            for (option in data.options) {
                val option_view = view.context.inflate(R.layout.classi_input_widget_select_popup_item)
                option_view.findViewById<TextView>(R.id.item_value).text = option.title
                // Only options whose value equals current_value get the checkmark icon, and all
                // others hide it with GONE.
                if (current_value == option.value) {
                    option_view.findViewById<ImageHolder>(R.id.item_checkmark).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(parent))
                    option_view.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.VISIBLE
                } else {
                    option_view.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.GONE
                }
                option_view.setRipple(parent)
                option_view.onClick {
                    // The selection is stored at once, and the on-screen value changes only when
                    // request_redraw runs drawValue again.
                    current_value = option.value
                    current_title = option.title

                    // The follow-up work runs 200 ms after the tap, in this order: redraw, clear
                    // the onfocusClearGroup widgets, open onchange, dismiss, then open the
                    // option's link.
                    option_view.postDelayed({
                        parent.request_redraw()
                        parent.clearWidgetsWithName(data.onfocusClearGroup)
                        parent.openLink(data.onchange)
                        dialog?.dismiss()
                        parent.openLink(option.link)
                    }, 200)
                }
                popupview.findViewById<LinearLayout>(R.id.popup_value).addView(option_view)
            }

            popupview.findViewById<TextView>(R.id.popup_title).text = data.title
            popupview.findViewById<TextView>(R.id.popup_subtitle).text = data.subtitle
            // The subtitle view is hidden when the subtitle is blank.
            popupview.findViewById<TextView>(R.id.popup_subtitle).setIsVisibleBool(!data.subtitle.isBlank())

        }, 100)
    }
}
