package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.text.TextPaint
import android.util.TypedValue

/**
 * A FontIconDrawable is able to display font icons in any configuration
 * To use this Drawable, use the setBackground method.
 * Use setColor to change the color, use setSize or SetSizeRes to change the size
 */
class FontIconDrawable(val context: Context, val iconChar: String, font_file: String) : Drawable() {

    /**
     * -1 is the Drawable convention for "no intrinsic size"; it stays that way until one of the
     * setSize methods runs.
     */
    var size = -1 // Both width and height
    val paint: TextPaint = TextPaint()
    /**
     * font_file is a path inside the app's assets. The font is loaded again for every instance.
     */
    val typeface: Typeface = Typeface.createFromAsset(context.resources.assets, font_file)
    private var alpha = 0xFF

    init {
        paint.style = Paint.Style.STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.isUnderlineText = false
        paint.color = Color.BLACK // Default color
        paint.isAntiAlias = true
        paint.typeface = typeface
    }

    /**
     * Sets the size of the drawable using a resource file (eg R.dimen.hamburger_size)
     * @param dimenRes The     Id of the resource
     * @return the FontIconDrawable
     */
    fun setSizeRes(@DimenRes dimenRes: Int): FontIconDrawable {
        return setSizePx(context.resources.getDimensionPixelSize(dimenRes))
    }

    /**
     * Sets the size of the drawable in dp
     * @param size the size in dp
     * @return the FontIconDrawable
     */
    fun setSizeDp(size: Float): FontIconDrawable {
        return setSizePx(convertDpToPx(context, size))
    }

    /**
     * Sets the size of the drawable in px
     * @param size the size in px
     * @return the FontIconDrawable
     */
    fun setSizePx(size: Int): FontIconDrawable {
        this.size = size
        // Sets the bounds so the icon renders at this size even if the host never sets them.
        // draw() takes the text size from the bounds height.
        setBounds(0, 0, size, size)
        invalidateSelf()
        return this
    }

    /**
     * Sets the color of the icon
     * @param color the color
     * @return the FontIconDrawable
     */
    fun setColor(color: Int): FontIconDrawable {
        paint.color = color
        invalidateSelf() // Inform about refresh
        return this
    }

    /**
     * Sets the color of the icon
     * @param colorRes the Id of a color (eg R.color.brileto_bright)
     * @return the FontIconDrawable
     */
    fun setColorRes(@ColorRes colorRes: Int): FontIconDrawable {
        // Resources.getColor with a theme argument needs API 23. Passing null applies no theme to
        // the colour.
        paint.color = context.resources.getColor(colorRes, null)
        invalidateSelf() // Inform about refresh
        return this
    }

    /**
     * Converts a DP value into Px
     * @param context The used context
     * @param dp The dp value
     * @return The Px co-equivalent
     */
    fun convertDpToPx(context: Context, dp: Float): Int {
        // toInt() truncates. For example, 1.5dp at density 1.5 gives 2.25, which becomes 2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    /**
     * {@inheritDoc}
     */
    override fun getIntrinsicWidth(): Int {
        return size
    }

    /**
     * {@inheritDoc}
     */
    override fun getIntrinsicHeight(): Int {
        return size
    }

    /**
     * {@inheritDoc}
     */
    override fun draw(canvas: Canvas) {
        // The glyph scales with whatever bounds the host assigns, not only with size.
        paint.textSize = bounds.height().toFloat()

        val boundsText = Rect()
        // Only the first character is measured, so iconChar must not be empty.
        paint.getTextBounds(iconChar, 0, 1, boundsText) // Only one character

        // This is the baseline that centres the glyph box vertically. With bounds height 100 and a
        // glyph from top -80 to bottom 10 (height 90): (100-90)/2 + 90 - 10 = 85. The glyph then
        // spans 5..95.
        val diffHeight = (bounds.height() - boundsText.height()) / 2.0f + boundsText.height() - boundsText.bottom

        // The x value is the horizontal centre because textAlign is CENTER.
        canvas.drawText(iconChar, bounds.left + bounds.width() / 2f, bounds.top + diffHeight, paint)
    }

    /**
     * Gets whether this instance is stateful.
     *
     * @return True if this Drawable is stateful.
     * @see .setState
     */
    override fun isStateful(): Boolean {
        return true
    }

    /**
     * {@inheritDoc}
     */
    override fun setAlpha(alpha: Int) {
        // paint.color also carries alpha, so a later setColor or setColorRes replaces this paint
        // alpha while getAlpha still returns the stored value.
        this.alpha = alpha

        paint.alpha = alpha
    }

    /**
     * {@inheritDoc}
     */
    override fun getAlpha(): Int {
        return alpha
    }

    /**
     * {@inheritDoc}
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Sets the style of the drawable
     * @param style The Style to override
     */
    fun setStyle(style: Paint.Style) {
        this.paint.style = style
    }

    override fun setColorFilter(cf: ColorFilter) {
        paint.colorFilter = cf
    }

    override fun clearColorFilter() {
        paint.colorFilter = null
    }
}
