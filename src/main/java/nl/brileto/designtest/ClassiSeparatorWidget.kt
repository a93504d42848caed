/*
 * Draws a horizontal separator line from JSON data. The shape decides whether the line shows and
 * whether it is inset from the sides. The top and bottom padding come from the data in dp.
 */
package nl.brileto.designtest

import android.view.View
import kotlinx.android.synthetic.main.classi_separator_widget.view.*
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiSeparatorWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiSeparatorWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal val data = DataStructureClassiSeparatorWidget(obj)
    override fun viewResourceIdentifier() = R.layout.classi_separator_widget
    override fun configureView(view: View) {
        // Shape "none" uses INVISIBLE rather than GONE, so the widget keeps its layout space and
        // the padding below still sets its height.
        if (data.shape == "none") view.separator.visibility = View.INVISIBLE
        else view.separator.visibility = View.VISIBLE
        view.separator.backgroundColor = AppColor.separatorColor(this).toInt()
        // Any shape other than "full" insets the line by 20 dp. The same value is used as the
        // right padding.
        val left_padding = if (data.shape == "full") 0 else view.context.convertDpToPixel(20f)
        val top_padding = view.context.convertDpToPixel(data.paddingTop.toFloat())
        val bottom_padding = view.context.convertDpToPixel(data.paddingBottom.toFloat())
        view.setPadding(left_padding, top_padding, left_padding, bottom_padding)
    }
}
