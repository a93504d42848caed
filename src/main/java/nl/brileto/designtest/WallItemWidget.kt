/*
 * Builds a card for one wall post from a JSON object: the fields are read once at construction,
 * with defaults for most, and configureView then fills the inflated wall_item_widget layout with
 * colors, the image, the HTML text, the title, the date and a likes line. The local function
 * setThumb redraws the thumb circle and the like and reaction counts for a given like state. It is
 * called once with the stored state and again on every tap of the thumb button, which also sends a
 * GET to likes_link. The other tappable parts open more_link.
 */
package nl.brileto.designtest

import android.support.v7.widget.CardView
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setHtml
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory

import org.json.JSONObject

class WallItemWidget(val obj:JSONObject, parent: Node?): Widget(obj, parent) {
    val text = obj.getStringWithDefault("text", "")
    val readmore = obj.getStringWithDefault("readmore", "Lees meer...")
    val title = obj.getStringWithDefault("title", "")
    val date = obj.getStringWithDefault("date", "")
    val likes_text_one = obj.getStringWithDefault("likes_text_one", "")
    val likes_text_pl = obj.getStringWithDefault("likes_text", "")
    val likes_number = obj.optInt("likes_number", 0)
    val reactions = obj.optInt("reactions", 0)
    /**
     * Unlike the other fields, this one is read with getBoolean and no default, so constructing
     * the widget throws a JSONException when "likes_active" is absent or cannot be read as a
     * boolean.
     */
    val likes_active = obj.getBoolean("likes_active")
    val image = obj.getStringWithDefault("image", "")
    val likes_link = obj.optLink("likes_link")
    val more_link = obj.optLink("more_link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.wall_item_widget
    }

    /**
     * Local like state shown by the thumb. It starts at the server's likes_active and flips on
     * each thumb tap. It must stay declared after likes_active because property initializers run
     * in declaration order.
     */
    var current_like_active = likes_active

    override fun configureView(innerView: View) {
        innerView.findViewById<ImageHolder>(R.id.time_icon).setIcon("md_access_time", 24, AppColor.contrastColor(this).toInt())


        // Redraws the thumb circle and the likes line for the given state. It captures innerView,
        // so it only changes the view being configured.
        fun setThumb(active:Boolean) {
            var name = "md-thumb-up"
            var color = AppColor.white()
            var backColor = AppColor.lightgrey()
            // Only the circle's background follows the state; the icon name and icon color stay
            // the same either way.
            if (active) {
                backColor = AppColor.highlightColor(this)
            }

            innerView.findViewById<ImageHolder>(R.id.thumb_up).setIcon(name, 24, color.toInt())
            innerView.findViewById<ImageView>(R.id.thumb_circle).setColoredCircle(backColor)

            var text = "{1} "

            // Correct the server's like count for the local toggle state
            var newReactions = 0
            // Shifts the server count by the difference between the local state and likes_active.
            // With likes_number 5 and likes_active true, toggling off shows 4 and toggling back on
            // shows 5; with likes_active false, toggling on shows 6.
            if (likes_active && active) {
                newReactions += 0
            }
            else if (likes_active && !active) {
                newReactions += -1
            }
            else if (! likes_active && active) {
                newReactions += 1
            }
            newReactions += likes_number
            text += newReactions

            text += " {2} "

            text += reactions

            var color2 = AppColor("#888888")

            // Both !! calls require the widget to have an activity and IconFactory to return a
            // bitmap; otherwise configureView throws a NullPointerException.
            val md_thumb_up = ImageSpan(activity!!, IconFactory.getBitmap(activity!!, Name = "md-thumb-up", Size = 20, Color = color2.toInt())!!)
            val md_comment = ImageSpan(activity!!, IconFactory.getBitmap(activity!!, Name = "md-comment", Size = 20, Color = color2.toInt())!!)

            val spannable = SpannableString(text)
            // Each three-character placeholder is covered by its icon span. indexOf finds the
            // placeholder itself because the inserted counts contain only digits and a sign. For
            // "{1} 6 {2} 3" the spans cover 0..3 and 6..9.
            spannable.setSpan(md_thumb_up, text.indexOf("{1}"), text.indexOf("{1}") + 3, 0)
            spannable.setSpan(md_comment, text.indexOf("{2}"), text.indexOf("{2}") + 3, 0)

            innerView.findViewById<TextView>(R.id.likes).setTextColor(color2.toInt())
            innerView.findViewById<TextView>(R.id.likes).setText(spannable)

        }

        // Draws the stored local state, so a view configured again after taps keeps the toggled
        // thumb rather than the server value.
        setThumb(current_like_active)



        innerView.findViewById<View>(R.id.seperator).setBackgroundColor(AppColor.separatorColor(this).toInt())
        innerView.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        innerView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(AppColor.backgroundColor(this).toInt())
        innerView.findViewById<LinearLayout>(R.id.text_background).setBackgroundColor(AppColor.backgroundColor(this).toInt())

        innerView.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        // The image, title, read-more label and likes line all open more_link; only the thumb
        // button changes the like.
        innerView.findViewById<ImageHolder>(R.id.imageView).setOnClickListener({
            openLink(more_link)
        })

        innerView.findViewById<TextView>(R.id.time_ago).text = date
        innerView.findViewById<TextView>(R.id.time_ago).setTextColor(AppColor.white().toInt())

        innerView.findViewById<TextView>(R.id.textHolder).setHtml(text, this)
        innerView.findViewById<TextView>(R.id.textHolder).setTextColor(AppColor.textColor(this).toInt())

        innerView.findViewById<RelativeLayout>(R.id.thumb_up_button).setOnClickListener({

            // The display flips before the request is sent, and the response does not change it.
            // Both callbacks only print, so a failed request leaves the toggled state shown.
            current_like_active = ! current_like_active
            setThumb(current_like_active)
            // Every tap sends the same GET to likes_link with an empty FormData, whether it likes
            // or unlikes.
            RestClient.getDefaultConnection().get(likes_link, FormData(), object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    System.out.println("SUCCESS " + response)
                }

                override fun fail(error: java.lang.Exception) {
                    System.out.println("Fail " + error)
                }
            })
        })



        innerView.findViewById<TextView>(R.id.titleLabel).setText(title)
        innerView.findViewById<TextView>(R.id.titleLabel).setOnClickListener({
            openLink(more_link)
        })
        innerView.findViewById<TextView>(R.id.titleLabel).setTextColor(AppColor.white().toInt())
        innerView.findViewById<TextView>(R.id.moreLabel).setTextColor(AppColor.grey().toInt())


        innerView.findViewById<TextView>(R.id.moreLabel).setOnClickListener({
            openLink(more_link)
        })
        innerView.findViewById<TextView>(R.id.moreLabel).setText(readmore)

        innerView.findViewById<TextView>(R.id.likes).setOnClickListener({
            openLink(more_link)
        })
    }

}
