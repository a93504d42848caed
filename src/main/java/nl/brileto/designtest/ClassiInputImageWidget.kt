/*
 * Shows an image-upload field as a square or round card that switches between an empty prompt and
 * the uploaded image, and records the value to submit. configureView hides all four layouts, lets
 * update_state pick one from data.shape and whether current_image is blank, and makes the whole
 * view open an upload link on click. Upload results come back through onMessage, which updates
 * current_image and submit_value and redraws. formData later reads submit_value. Both fields start
 * from the parsed data and are the only state these methods share.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputImageWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.onClick
import org.jetbrains.anko.setBackgroundColor
import org.json.JSONObject

class ClassiInputImageWidget (val obj: JSONObject, parent: Node?): Widget(json_object = obj, parent=parent){

    // Input params
    val data = DataStructureClassiInputImageWidget(obj)
    /**
     * Image shown in the view; a blank string selects the no-image layouts. It is replaced by the
     * fallback parameter of an upload message.
     */
    var current_image = data.uploadedImage
    /**
     * Value sent under data.submit_name. onMessage can overwrite it with an Int from image_id or
     * from a url that parses as an integer.
     */
    var submit_value = data.value

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_image_widget
    }

    override fun configureView(view: View) {
        // Initial state of view
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        update_state(view)
        view.onClick {
            // The link path is appended directly to RestClient.baseUrl with no separator added,
            // then wrapped as an internal upload link.
            val url = RestClient.baseUrl+data.link.url
            val link = Link.applyString(url, Link.Types.InternUploadLink)
            AlmaLog.d("test $link")
            openLink(link)
        }
    }

    fun update_state(view: View) {
        // Only the exact string "rectangle" selects the square layouts; any other shape, including
        // an empty one, falls through to the round layouts.
        if (data.shape == "rectangle"){
            if (current_image.isBlank()){
                square_no_image(view)
            } else {
                square_got_image(view)
            }
        } else {
            if (current_image.isBlank()){
                round_no_image(view)
            } else {
                round_got_image(view)
            }
        }
    }

    fun square_got_image(view: View){
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE
        view.findViewById<ImageHolder>(R.id.square_active_image).setImage(current_image)
        view.findViewById<ImageHolder>(R.id.square_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.square_active_image).error_fallback = R.drawable.placeholder

        // Badge showing editTitle over black at half alpha, with white for both colour arguments.
        val badge = BadgeIcon.Settings(data.editTitle,AppColor.black().setAlpha(0.5),2, AppColor.white(),AppColor.white(),80f, 10f)
        view.findViewById<BadgeIcon>(R.id.square_active_badge).setSettings(badge)
    }
    fun round_got_image(view: View){
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE
        view.findViewById<ImageHolder>(R.id.round_active_image).setBackgroundColor(AppColor.highlightColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.round_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).error_fallback = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).setImage(current_image)
        view.findViewById<TextView>(R.id.round_active_text).text = data.editTitle
        // Uses the text colour from editTitle's style, or the contrast colour when the style gives
        // none.
        view.findViewById<TextView>(R.id.round_active_text).setAppTextColor(data.editTitle_style(this).text_color ?: AppColor.contrastColor(this))
    }
    fun round_no_image(view: View){
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.VISIBLE

        // The same inverted text colour is used for both the icon and the caption.
        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.round_inactive_icon).setIcon(data.newIcon,40,color)
        view.findViewById<TextView>(R.id.round_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.round_inactive_text).setAppTextColor(color)
        view.findViewById<FrameLayout>(R.id.round_inactive_background).setBackgroundColor(AppColor.highlightColor(this).toInt())

    }
    fun square_no_image(view: View){
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.VISIBLE
        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.square_inactive_icon).setIcon(data.newIcon,40,color)
        view.findViewById<TextView>(R.id.square_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.square_inactive_text).setAppTextColor(color)
        view.findViewById<FrameLayout>(R.id.square_inactive).setBackgroundColor(AppColor.highlightColor(this).toInt())

    }
    override fun onMessage(message: WidgetMessage) {
        // Copies the nullable view property into a local so the null check below and update_state
        // see the same value.
        val view = view
        if (message.type == WidgetMessage.Type.PROGRESS) {
            val progress = message.parameters["progress"] as? Int
            if (progress != null) {
            }
        } else if (message.type == WidgetMessage.Type.ONUPLOAD){
            val url = message.parameters["url"] as? String
            val image_id = message.parameters["image_id"] as? Int
            // Only a fallback string changes the shown image; url and image_id only feed
            // submit_value. If the view is null, current_image is still updated and appears on the
            // next configureView.
            val fallback = message.parameters["fallback"] as? String
            AlmaLog.i("Uploaded $url")
            fallback?.let {
                current_image = it
                view?.let {
                    AlmaLog.d("IMAGE SET $current_image")
                    update_state(it)
                }
            }
            // url is applied after image_id, so when both are present a url that holds an integer
            // string wins; any other url leaves image_id.
            image_id?.let{
                submit_value = it
            }
            url?.toIntOrNull()?.let{
                submit_value = it
            }
            // Runs after every upload message, even when none of the three parameters was usable.
            clearWidgetsWithName(data.onfocusClearGroup)
        }else if (message.type == WidgetMessage.Type.UPLOAD_ERROR){
            val error = message.parameters["error"] as? String
            Toast.makeText(activity,error, Toast.LENGTH_LONG).show()
        }
    }

    override fun getSubmitName(): String = data.submit_name
    override fun formData(): FormData {
        val m = FormData()
        // submit_value may hold an Int set by onMessage, so it is stringified for the form.
        m.put(data.submit_name, submit_value.toString())
        return m
    }
}
