/*
 * An ImageView that shows either an icon bitmap built locally or an image loaded from a URL
 * through Picasso, chosen from one source string. setImage sends icon names through IconFactory
 * into localBitmap, which is applied on the next layout pass, and sends anything else through
 * AppController.picasso. That load can add a mask transform, a placeholder and an error drawable.
 * The preset from the android text attribute is loaded during construction, except in edit mode.
 * mask, placeholder and error_fallback only affect loads started after they are set.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.EggTransformPicasso
import nl.brileto.designtest.utilities.IconFactory

import uk.co.senab.photoview.PhotoViewAttacher

class ImageHolder(context: Context, attr: AttributeSet?) : ImageView(context, attr) {

    /**
     * Empty when attr is null or the android text attribute is absent, so setImage then falls to
     * the error_fallback branch.
     */
    val preset: String = attr?.getAttributeValue("http://schemas.android.com/apk/res/android", "text") ?: ""
    val fade: Boolean = attr?.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "fade", true) ?: true
    private var localBitmap: Bitmap? = null
    /**
     * True only while a non-null icon bitmap is pending. setImageUrl clears it so that onLayout
     * does not overwrite the Picasso result.
     */
    private var showLocal = false
    private var mAttacher: uk.co.senab.photoview.PhotoViewAttacher? = null

    var mask = false
    public var failureCallback : (Picasso, Uri, Exception) -> Unit = {a, b, c -> }

    var loaded = false

    var placeholder: Int? = null
    var error_fallback: Int? = null

    init {
        if (!isInEditMode) {
            // Property initializers run before this block, so this first load uses mask false and
            // no placeholder or error drawable.
            setImage(preset)
        }
    }

    fun setImage(src : String, color: Int = Color.BLACK){
        // A blank src shows error_fallback if it is set and otherwise leaves the current image
        // untouched.
        if(src.isNotBlank()) {
            // Icon names use a font prefix, everything else is loaded as an image url
            val reg = Regex("(fa|cu|md|cl)[-_].+")
            // For example, "md-star" or "fa_home" is drawn as an icon at size 50, while a URL such
            // as an https path goes to Picasso.
            if (reg.matches(src)) {
                setIcon(src, 50, color)
            } else {
                setImageUrl(src)
            }
        } else if(error_fallback != null){
            setImageResource(error_fallback!!)
        }

    }

    /**
     * GONE removes the view from layout, so an empty name takes up no space.
     */
    fun setIconOrHide(name: String, size: Int, color: AppColor) {
        if (name.length == 0) {
            this.setVisibility(View.GONE)
        } else {
            this.setVisibility(View.VISIBLE)
            setIcon(name, size, color)
        }
    }

    fun setIcon(name: String, size: Int, color: AppColor) {
        setIcon(name, size, color.toInt())
    }

    fun setIcon(name: String, size: Int, color: Int) {
        val context = getContext()
        // If IconFactory returns null, the view keeps whatever it showed before.
        IconFactory.getBitmap(context, name, size, color)?.let {
            setLocalImageBitmap(it)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Both overrides mark the view visible and loaded after every drawable or resource change.
        doAnimate()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        doAnimate()
    }

    private fun doAnimate() {
        if (fade && !loaded) {
            visibility = VISIBLE
            loaded = true
        } else {
            visibility = VISIBLE
            loaded = true
        }
    }

    private fun setLocalImageBitmap(bitmap: Bitmap?) {
        // The bitmap is not set here. It is applied in onLayout after requestLayout triggers a
        // pass.
        showLocal = (bitmap != null)
        localBitmap = bitmap
        requestLayout()
    }

    private fun setImageUrl(url: String) {
        showLocal = false
        // Throws if AppController.picasso has not been assigned yet.
        var source = AppController.picasso!!.load(url)
        if (mask) {
            source = source.transform(EggTransformPicasso(context, R.drawable.egg))
        }
        placeholder?.let {
            source = source.placeholder(it)
        }
        error_fallback?.let {
            source = source.error(it)
        }
        // The load is asynchronous. The placeholder shows first, and the error drawable shows on
        // failure.
        source.into(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reapplies the icon on every layout pass until a URL load clears showLocal.
        if (showLocal) {
            setImageBitmap(localBitmap)
        }
    }

    fun enableZoom() {
        // The attacher is kept in mAttacher so that the zoom handling stays referenced by this
        // view.
        mAttacher = PhotoViewAttacher(this)
    }

    fun setDefaultPlaceholders(){
        // Both fields are set to the same drawable, and they apply only to later URL loads.
        placeholder = R.drawable.placeholder
        error_fallback = R.drawable.placeholder
    }

}
