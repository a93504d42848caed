package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.squareup.picasso.Transformation

/**
 * Cuts the loaded bitmap to the shape of the mask drawable, stretched over the whole bitmap: only
 * the pixels under the mask's opaque parts stay.
 */
class EggTransformPicasso(private val context: Context, private val maskRes: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val mask = context.resources.getDrawable(maskRes, null)
        mask.setBounds(0, 0, source.width, source.height)
        mask.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        // Picasso expects the source to be recycled when another bitmap is returned.
        source.recycle()
        return result
    }

    override fun key(): String {
        return "egg_mask_$maskRes"
    }
}
