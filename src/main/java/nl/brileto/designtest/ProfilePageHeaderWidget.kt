/*
 * Builds a profile header from a JSON node: a title, an optional subtitle, a round profile image
 * that is shown again in greyscale as the background, and up to two optional corner buttons that
 * open links. All fields are read from the JSON once, in the constructor. configureView binds them
 * to the inflated layout and keeps references to the progress bar and image holder. onMessage
 * reacts to upload progress, completion and error messages, updating in_progress and image so that
 * a later configureView call redraws the current state.
 */
package nl.brileto.designtest

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.elements.SquareImageView
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ProfilePageHeaderWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Parsed description of one corner button; a missing name gives an empty string and a missing
     * icon falls back to md-block.
     */
    class Button(obj: JSONObject) {
        val name: String   = obj.getStringWithDefault("name", "")
        val link: Link = obj.optLink("link")
        val icon: String = obj.getStringWithDefault("icon", "md-block")
    }

    /**
     * title and image are var because onMessage replaces image with the uploaded URL, so later
     * redraws show the new picture.
     */
    var title              : String = obj.getStringWithDefault("title", "")
    val subtitle           : String = obj.getStringWithDefault("sub_title", "")
    val editable           : Boolean = obj.optBoolean("editable", false)
    val edit_link          : String = obj.getStringWithDefault("edit_link", "")
    var image              : String = obj.getStringWithDefault("image", "")
    val background         : String = obj.getStringWithDefault("background", "???")

    /**
     * Null when the key is absent or not an object, which configureButton turns into a hidden
     * button slot.
     */
    val leftButton  = obj.optJSONObject("button_left")?.let { Button(it) }
    val rightButton = obj.optJSONObject("button_right")?.let { Button(it) }
    /**
     * Used both as the subtitle's gradient background and, inverted, as the subtitle's text
     * colour.
     */
    val sub_title_color = obj.optColor("sub_title_color", AppColor("#424242"))

    internal override fun viewResourceIdentifier(): Int = R.layout.profile_page_header_widget

    /**
     * Assigned in configureView and null until then, so onMessage uses safe calls and skips UI
     * updates that arrive before the view exists.
     */
    var progress_bar: ProgressBar? = null
    var imageView: ImageHolder? = null
    /**
     * Outlives view rebinding: configureView restores the progress bar's visibility from this
     * flag.
     */
    var in_progress = false

    override fun onMessage(message: WidgetMessage) {
        if (message.type == WidgetMessage.Type.PROGRESS) {
            // A missing or non-Int progress value defaults to 100 and counts as finished. For
            // example, 40 shows the bar and toasts UPLOADING 40%, while 100 or more hides the bar.
            val progress = message.parameters["progress"] as? Int ?: 100
            if (progress >= 100) {
                in_progress = false
                progress_bar?.visibility = View.GONE
            } else {
                in_progress = true
                progress_bar?.visibility = View.VISIBLE
                Toast.makeText(activity, "UPLOADING $progress%", Toast.LENGTH_SHORT).show()
            }
        } else if (message.type == WidgetMessage.Type.ONUPLOAD) {
            // Only a String url is applied; the image field is updated as well so the next
            // configureView shows the upload instead of the old image.
            val url = message.parameters["url"] as? String
            if (url != null) {
                imageView?.setImage(url)
                image = url
                Toast.makeText(activity, R.string.app_upload_done, Toast.LENGTH_LONG).show()
            }
        } else if (message.type == WidgetMessage.Type.UPLOAD_ERROR) {
            // Error messages without a String text are ignored.
            val error = message.parameters["error"] as? String
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun configureView(view: View) {
        view.findViewById<RelativeLayout>(R.id.editOverlay).visibility = if (editable) View.VISIBLE else View.GONE
        // A saturation of 0 removes all colour, so the background copy of the profile image is
        // drawn in grey behind the coloured one.
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)

        progress_bar = view.findViewById(R.id.progress_bar)
        imageView = view.findViewById(R.id.imageView)
        // Restores the progress state in case an upload was still running when the view was
        // rebuilt.
        view.findViewById<ProgressBar>(R.id.progress_bar).setIsVisibleBool(in_progress)

        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        view.findViewById<ImageHolder>(R.id.backgroundView).setImage(image)
        view.findViewById<ImageHolder>(R.id.backgroundView).colorFilter = cf


        // Taps on an editable header go to the upload link built from edit_link; on other headers
        // they open the current image in the gallery.
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setOnClickListener {
            if (editable) {
                if (edit_link.isNotEmpty()) {

                    openLink(Link.applyString(edit_link, Link.Types.InternUploadLink))
                } else {
                    openError("The edit link is wrong try again in the future")
                }
            } else {
                val context = view.getContext()
                MediaServerUtil.openGallery(context, listOf(image))
            }
        }

        // Local helper that captures view. A null button makes the slot INVISIBLE rather than
        // GONE, so the layout still reserves its space.
        fun configureButton(identifier: Int, button: Button?) {
            val buttonView = view.findViewById<View>(identifier) as SquareImageView

            val background = AppColor.backgroundColor(this)
            // Builds a filled oval in the given colour, used for both the pressed and the normal
            // button background.
            val shapeFor = { color: Int ->
                val shape = ShapeDrawable(OvalShape())
                shape.paint.color = color
                shape
            }

            // StateListDrawable picks the first state set that matches, so the pressed oval, drawn
            // at half the background alpha, is added before the not-selected oval that covers the
            // normal state.
            val states = StateListDrawable()
            states.addState(intArrayOf(android.R.attr.state_pressed),
                shapeFor(background.halfAlpha().toInt()))
            states.addState(intArrayOf(-android.R.attr.state_selected),
                shapeFor(background.toInt()))


            if (button != null) {
                buttonView.visibility = View.VISIBLE
                buttonView.setImageDrawable(IconFactory.getDrawable(view.getContext(), button.icon, 50, this.colorWithName(Colors.BaseColor).toInt()))
                // The state background is only assigned on API 16 and above; earlier versions keep
                // the layout's own background.
                if (Build.VERSION.SDK_INT >= 16) {
                    buttonView.background = states
                }

                buttonView.setOnClickListener {
                    openLink(button.link)
                }

            } else {
                buttonView.visibility = View.INVISIBLE
            }
        }

        configureButton(R.id.leftButton, leftButton)
        configureButton(R.id.rightButton, rightButton)

        //titleLabel
        view.configureLabel(nl.brileto.landbouwkring.R.id.titleLabel, title, colorWithName(Colors.BackgroundColor).toInt())
        (view.findViewById(R.id.subtitleLabel) as TextView).setGradientBackgroundColor(sub_title_color)
        // The text uses the inverse of the background colour so it stands out against the
        // gradient.
        view.findViewById<TextView>(R.id.subtitleLabel).setTextColor(sub_title_color.inverseColor().toInt())
        // An empty subtitle hides the label entirely rather than showing an empty coloured bar.
        if (subtitle.isNotEmpty()) {
            view.findViewById<TextView>(R.id.subtitleLabel).text = subtitle
        } else {
            view.findViewById<TextView>(R.id.subtitleLabel).visibility = View.GONE
        }
    }
}
