/*
 * Shows a particle's title inside a transparent rounded outline, with the text and the outline in
 * the same color. setParticle inflates the circular_button layout, replaces any earlier content
 * and calls setLine, which sets the outline as this view's background.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.circular_button.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiButtonParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.utilities.AppColor

class CircularButton(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {
    fun setParticle(data: DataStructureClassiButtonParticle, color: AppColor) {
        // Clearing first stops repeated calls from adding a second copy of the layout.
        removeAllViews()
        val layout = context.inflate(R.layout.circular_button)
        layout.text.text = data.title
        layout.text.setAppTextColor(color)
        setLine(color)
        addView(layout)
    }

    // Width spec is used for both dimensions so the button stays square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun setLine(color: AppColor) {
        val gd = GradientDrawable()
        gd.setColor(Color.TRANSPARENT)
        // The corner radius is a fixed 40 px and the stroke a fixed 3 px, regardless of the view's
        // size; the transparent fill leaves only the ring visible.
        gd.cornerRadius = 40.0f
        gd.setStroke(3, color.toInt())
        setBackground(gd)
    }
}
