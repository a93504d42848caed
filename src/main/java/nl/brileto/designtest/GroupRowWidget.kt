/*
 * Builds one tappable list row from a JSON widget description, with a title, a subtitle, a grey
 * category pill and an image or tinted icon. The strings and the link are read once in the
 * constructor. `configureView` later writes them into the inflated `group_row_widget` layout. The
 * link is preloaded as the row is bound and is opened from `onSelect`.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class GroupRowWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val subtitle: String = obj.getStringWithDefault("sub_title", "")
    val category: String = obj.getStringWithDefault("category", "")
    val image: String = obj.getStringWithDefault("image", "")
    val icon: String = obj.getStringWithDefault("icon", "")
    val link: Link = obj.optLink("link")

    override fun isSelectable(): Boolean {
        return true
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.group_row_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)

        // Only rows with a defined link get the ripple, so rows without one show no touch
        // feedback, even though `isSelectable` always returns true.
        if(link.isDefined()) {
            view.setRipple(this)
        }

        val titleLabel: TextView = view.findViewById(R.id.titleLabel)
        val subtitleLabel: TextView = view.findViewById(R.id.subtitleLabel)
        val categoryLabel: TextView = view.findViewById(R.id.categoryLabel)
        // This cast needs the category label's background to be a `GradientDrawable`; the pill
        // fill is then recoloured in place.
        val shape = categoryLabel.background as GradientDrawable
        shape.setColor(Color.parseColor("#f2f2f2"))
        categoryLabel.setTextColor(Color.parseColor("#b0b0b0"))

        val imageView: ImageHolder = view.findViewById(R.id.imageView)

        // Blank text still overwrites the label, so no earlier text stays on the view. `emptyMode`
        // decides whether the empty label gives up its space (GONE) or keeps it (INVISIBLE).
        fun configureTextView(textView: TextView, text: String, emptyMode: Int) {
            if (!text.isBlank()) {
                textView.text = text
                textView.setTextColor(colorWithName(Node.Colors.TextColor).toInt())
                textView.visibility = View.VISIBLE
            } else {
                textView.text = text
                textView.visibility = emptyMode
            }
        }
        configureTextView(titleLabel, title, View.GONE)
        configureTextView(subtitleLabel, subtitle, View.GONE)
        // The category uses INVISIBLE, not GONE, so its space stays reserved when it is empty.
        configureTextView(categoryLabel, category, View.INVISIBLE)
        // `configureTextView` recoloured non-blank text with the node's text colour, so this
        // restores the grey category colour afterwards.
        categoryLabel.setTextColor(Color.parseColor("#b0b0b0"))

        imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
        // A photo wins over an icon. Only the icon path tints with the contrast colour and sets a
        // solid black mask. With neither, only the mask background colour shows.
        if (!image.isBlank()) {
            imageView.setImage(image)
        } else if (!icon.isBlank()) {
            imageView.setImage(icon, colorWithName(Node.Colors.ContrastColor).toInt())
            val mask = view.findViewById<MaskableFrameLayout>(R.id.imageViewMask)
            mask.setMask(ColorDrawable(Color.BLACK))
        }
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
