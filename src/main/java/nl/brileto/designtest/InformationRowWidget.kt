/*
 * Shows one information row whose display data comes from a nested "value" object: its name,
 * optional link and icon. configureView picks a plain or ripple background depending on whether a
 * usable link exists, colours the separator, label and icon from the node's named colours, and
 * makes the row open the link on click.
 */
package nl.brileto.designtest

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.IconFactory

import org.json.JSONException
import org.json.JSONObject

class InformationRowWidget : Widget {
    val key : String
    val val_obj : JSONObject?
    val value : String
    val icon : String
    val link : Link?

    @Throws(JSONException::class)
    constructor(obj: JSONObject,parent: Node?) : super (obj,parent){
        // A missing key becomes "???".
        key = obj.getStringWithDefault("key","???")
        // org.json's get throws JSONException when "value" is absent; a value that is not an
        // object gives null.
        val_obj = obj.get("value") as? JSONObject
        // With a null val_obj, value is "", link is null and icon is "md-help-outline".
        value = val_obj?.getStringWithDefault("name","") ?: ""
        link = val_obj?.optLink("link")
        // The "md-help-outline" fallback applies only when val_obj is null; otherwise optIcon's
        // result is used with default "".
        icon = val_obj?.optIcon("icon","") ?: "md-help-outline"
    }

    override fun viewResourceIdentifier() = R.layout.information_row_widget

    override fun configureView(view: View) {
        link?.let { preloadLink(it) }
        val background = ContextCompat.getDrawable(view.context, R.drawable.info_row_holder)
        // The !! throws if the info_row_holder drawable cannot be loaded.
        val ripple_background = Ripple.getAdaptiveRippleDrawable(background!!,colorWithName(Node.Colors.HighlightColor))
        // A null or undefined link keeps the plain background, so only linked rows show a ripple.
        view.findViewById<LinearLayout>(R.id.background_view).background = if (link == null || link.isUndefined()) background else ripple_background
        view.findViewById<View>(R.id.seperator).setBackgroundColor(colorWithName(Node.Colors.BackgroundColor).toInt())
        view.configureLabel(R.id.valueLabel, value, colorWithName(Node.Colors.TextColor).toInt())

        view.findViewById<ImageView>(R.id.iconView).setImageDrawable(IconFactory.getDrawable(view.context, icon, 15, colorWithName(Node.Colors.ContrastColor).toInt()))
        // The listener is set even when the link is null, and the nullable link is passed to
        // openLink as is.
        view.setOnClickListener {openLink(link)}
    }
}
