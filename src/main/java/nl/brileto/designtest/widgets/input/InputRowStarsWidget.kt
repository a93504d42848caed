/*
 * Shows a rating bar as one input in a row, tinted with two colours from the JSON, and reports the
 * chosen rating under the submit name. The value starts from JSON (default 1.0) and is updated by
 * the bar's listener once configureView has run, so formData returns whatever the user last
 * picked.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.RatingBar

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

class InputRowStarsWidget(obj: JSONObject, parent: Node?): InputNestedAbstract(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    var value = obj.optDouble("value", 1.0)
    val name = obj.getStringWithDefault("submit_name", "unnamed")
    val fillColor = obj.getStringWithDefault("fill_color", "#00afff")
    /**
     * Both colour strings go through Color.parseColor, which throws IllegalArgumentException for
     * text it cannot parse.
     */
    var emptyColor = obj.getStringWithDefault("empty_color", "#afffff")

    override fun viewResourceIdentifier(): Int {
        return R.layout.stars_input_field
    }

    override fun configureView(view: View) {
        val stars = view.findViewById(R.id.ratingBar) as RatingBar

        // Tint stars
        val stars2 = stars.progressDrawable as LayerDrawable
        // A RatingBar's progress drawable has three layers: 0 is the background, 1 is the
        // secondary progress and 2 is the progress. Layers 0 and 1 get the empty colour, so only
        // the filled part of a star shows the fill colour.
        var drawable: Drawable = DrawableCompat.wrap(stars2.getDrawable(0))
        DrawableCompat.setTint(drawable, Color.parseColor(emptyColor))
        drawable = DrawableCompat.wrap(stars2.getDrawable(2))
        DrawableCompat.setTint(drawable, Color.parseColor(fillColor))
        drawable = DrawableCompat.wrap(stars2.getDrawable(1))
        DrawableCompat.setTint(drawable, Color.parseColor(emptyColor))

        stars.rating = value.toFloat()
        // RatingBar passes the new rating as a Float, which is widened back to Double, so 3.5
        // stars is stored as 3.5.
        stars.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, v, b -> value = v.toDouble() }
    }

    override fun formData(): FormData {
        val data = FormData()
        // Double.toString gives text such as "3.5" or "1.0", never an integer form like "1".
        data.put(name, value.toString())

        return data
    }
}
