/*
 * Builds a chat-style input row from its JSON config: an emoji-capable text field plus a coloured
 * circular icon button. configureView fills the field with the configured text, hint and keyboard
 * settings, binds the emoji popup to it, and makes the icon button open the configured link and
 * then hide the keyboard. formData reads whatever the field holds at that moment and adds it,
 * under submit_name, to the data from Widget.formData().
 */
package nl.brileto.designtest

import android.view.View
import android.widget.LinearLayout
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.onClick
import org.json.JSONObject

class InputChatWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * This key is used in formData, so when the JSON omits it the text is still submitted, under
     * this literal default string.
     */
    val submit_name: String = this.obj.getStringWithDefault("submit_name", default = "submit_name is unset")
    var value: String = this.obj.getStringWithDefault("value", "")
    val placeholder: String = this.obj.getStringWithDefault("placeholder", "")
    val icon_color: AppColor = obj.optColor("icon_color", AppColor.baseColor(this))
    val icon_graph_color: AppColor = obj.optColor("icon_graph_color", AppColor.white())
    val icon: String = obj.optIcon("icon", "md-android")
    val keyboard_type: String = obj.getStringWithDefault("keyboard_type", "text")
    val multiline: Boolean = obj.optBoolean("multiline",true)
    val capitalize: Boolean = obj.optBoolean("capitalize",true)

    val link: Link = this.obj.optLink("link")

    override fun viewResourceIdentifier(): Int { return R.layout.input_chat_widget }
    override fun isSelectable(): Boolean { return true }

    override fun configureView(view: View) {
        preloadLink(link)
        view.findViewById<LinearLayout>(R.id.icon_background).setColoredCircleButton(icon_color, icon_color.halfAlpha())
        view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 50, icon_graph_color)
        view.findViewById<EmojiconEditText>(R.id.editText).setText(value)
        view.findViewById<EmojiconEditText>(R.id.editText).setHint(placeholder)
        view.findViewById<EmojiconEditText>(R.id.editText).setKeyboardType(keyboard_type,multiline,capitalize)
        // Binds the emoji popup to this row's edit field and to the emoji_icon_image view that
        // toggles it.
        val emojIcon = EmojIconActions(this.activity, view, view.findViewById<EmojiconEditText>(R.id.editText), view.findViewById(R.id.emoji_icon_image))
        // Open and close the emoji popup once the view has been laid out
        view.post {
            emojIcon.ShowEmojIcon()
            emojIcon.closeEmojIcon()
        }
        view.findViewById<LinearLayout>(R.id.icon_background).onClick {
            openLink(link)
            // The keyboard is hidden after the link is opened, so the field doesn't keep the
            // keyboard up once the action starts.
            activity?.hideKeyboard()
        }
    }

    override fun formData(): FormData {
        val data = super.formData()
        // The text comes from the live view, not from `value`, which only seeds the field; with no
        // view or no text an empty string is submitted.
        data.put(submit_name, view?.findViewById<EmojiconEditText>(R.id.editText)?.text?.toString() ?: "")
        return data
    }

}
