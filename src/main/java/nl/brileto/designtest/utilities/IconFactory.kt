package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import nl.brileto.designtest.ClassiIcons
import nl.brileto.designtest.FontAwesomeIcons
import nl.brileto.designtest.extensions.convertDpToPixel

/**
 * Draws icons by name. "md-" (Material Icons), "fa-" (Font Awesome) and "cl-" (Classi) names are
 * glyphs of the fonts in assets/fonts, either separator works ("md-thumb-up", "md_thumb_up");
 * "cu-" icons are downloaded by CustomIcon. A name that is unknown or has no such prefix gives
 * null.
 */
object IconFactory {

    private const val MATERIAL_FONT = "fonts/MaterialIcons-Regular.ttf"
    /** One "name hexcodepoint" pair a line, e.g. "thumb_up e8dc". */
    private const val MATERIAL_CODEPOINTS = "fonts/MaterialIcons-Regular.codepoints"
    private const val AWESOME_FONT = "fonts/fontawesome-webfont.ttf"
    private const val CLASSI_FONT = "fonts/ClassiIcons.ttf"

    private var materialCharacters: Map<String, Char>? = null

    private fun materialCharacter(context: Context, name: String): Char? {
        val characters = materialCharacters ?: context.assets.open(MATERIAL_CODEPOINTS).bufferedReader().readLines()
                .associate { it.substringBefore(' ') to it.substringAfter(' ').toInt(16).toChar() }
                .also { materialCharacters = it }
        // "md-thumb-up" is the Material Icons name "thumb_up".
        return characters[name.substring(3).replace("-", "_")]
    }

    private fun fontIcon(context: Context, name: String): FontIconDrawable? {
        val (character, font) = when (name.take(3)) {
            "md-", "md_" -> materialCharacter(context, name) to MATERIAL_FONT
            "fa-", "fa_" -> FontAwesomeIcons.getCharacter(name) to AWESOME_FONT
            "cl-", "cl_" -> ClassiIcons.getCharacter(name) to CLASSI_FONT
            else -> null to ""
        }
        return character?.let { FontIconDrawable(context, it.toString(), font).apply { setStyle(Paint.Style.FILL) } }
    }

    /**
     * The icon as a Size x Size pixel bitmap in the given colour; "cu-" icons keep the size and
     * colours of their download.
     */
    fun getBitmap(context: Context, Name: String, Size: Int, Color: Int): Bitmap? {
        if (Name.startsWith("cu-")) {
            return CustomIcon.getBitmap(Name)
        }
        val icon = fontIcon(context, Name)?.setSizePx(Size)?.setColor(Color) ?: return null
        val bitmap = Bitmap.createBitmap(Size, Size, Bitmap.Config.ARGB_8888)
        icon.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The icon drawn once into a bitmap of size dp.
     */
    fun getDrawable(context: Context, name: String, size: Int, color: Int): Drawable? {
        return getBitmap(context, name, context.convertDpToPixel(size.toFloat()), color)?.let { BitmapDrawable(context.resources, it) }
    }

    /**
     * A font icon of size dp that scales with the bounds its host gives it; "cu-" icons are
     * bitmaps.
     */
    fun createDrawable(context: Context, name: String, size: Int, color: Int): Drawable? {
        if (name.startsWith("cu-")) {
            return getDrawable(context, name, size, color)
        }
        return fontIcon(context, name)?.setSizeDp(size.toFloat())?.setColor(color)
    }

    fun createDrawable(context: Context, name: String, size: Int, color: AppColor): Drawable? {
        return createDrawable(context, name, size, color.toInt())
    }
}
