/*
 * Extension functions that turn AppColor values and plain color lists into view backgrounds, text
 * colors, ripples and visibility changes, and that resize views by editing their layout params in
 * place. Most background helpers build a new drawable (a GradientDrawable, a PaintDrawable with a
 * shader factory, or a ShapeDrawable) and replace the view's background with it. The ripple
 * helpers wrap such a drawable through Ripple.getAdaptiveRippleDrawable. A few helpers change the
 * existing background instead, so one of the builders must have run first. Color types other than
 * "normal" and "horizontal-gradient" are only logged through AlmaLog.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.landbouwkring.R

/**
 * GONE rather than INVISIBLE, so a hidden view takes up no space in the layout.
 */
fun View.setIsVisibleBool(is_visible : Boolean){
    setVisibility(if(is_visible)View.VISIBLE else View.GONE)
}


//set a gradient background with rounded corners
fun View.setRoundedBackground(background : AppColor, border:AppColor?=null,border_size: Int=1,border_radius: Float =0f){
    val gd = GradientDrawable()
    gd.setColor(background.toInt())
    // A radius of zero or less leaves the GradientDrawable with square corners.
    if(border_radius>0){
        gd.cornerRadius = border_radius
    }
    // With no border, no stroke is set; border_size is passed to setStroke as a pixel width.
    if(border != null) {
        gd.setStroke(border_size, border.toInt())
    }
    setBackground(gd)
}
fun TextView.setAppTextColor(color : AppColor){
    // Both known types set one solid color from toInt(); the gradient type gets no shader on the
    // text.
    if(color.type == "normal"){
        setTextColor(color.toInt())
    }else if(color.type == "horizontal-gradient"){
        setTextColor(color.toInt())
    }else{
        AlmaLog.e("Unknown Color type "+color.type)
    }
}

fun View.setAppColor(color : AppColor){

    if(color.type == "normal"){
        setBackgroundColor(color.toInt())
    }else if(color.type == "horizontal-gradient"){
        // The gradient runs horizontally from x 0 to the view's current width rather than to the
        // width passed to resize. LinearGradient expects gradient_percentages to have one position
        // per entry in gradient_colors. MIRROR reflects the colors beyond the end.
        val sf1 = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(
                        0f,
                        0f,
                        this@setAppColor.width.toFloat(),
                        0f,
                        color.gradient_colors.toIntArray(),
                        color.gradient_percentages.toFloatArray(),
                        Shader.TileMode.MIRROR
                )
            }
        }

        // The PaintDrawable with a RectShape fills its bounds through the shader and is wrapped in
        // a single-layer LayerDrawable.
        val p = PaintDrawable() //Shapedrawable
        p.shape = RectShape()
        p.setShaderFactory(sf1)
        val layers = listOf(p).toTypedArray()

        val composite = LayerDrawable(layers)
        setBackground(composite)
    }else{
        AlmaLog.e("Unknown Color type "+color.type)
    }
}

/** Create custom gradient spanning this view*/
fun View.setGradientBackground(colors : List<Int>, percentages : List<Float>, corner_radius : Float = 0f){
    // Works like the gradient branch of setAppColor but takes raw ARGB ints. For example, colors
    // [red, blue] with percentages [0f, 1f] fade from the left edge to the right edge of the view.
    val sf1 = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                    0f,
                    0f,
                    this@setGradientBackground.width.toFloat(),
                    0f,
                    colors.toIntArray(),
                    percentages.toFloatArray(),
                    Shader.TileMode.MIRROR
            )
        }
    }

    val p = PaintDrawable() //Shapedrawable
    p.shape = RectShape()
    p.setShaderFactory(sf1)
    // setCornerRadii takes eight values, an x and a y radius for each of the four corners, so
    // eight equal values round every corner the same.
    if(corner_radius > 0f){
        p.setCornerRadii(listOf(corner_radius,corner_radius,corner_radius,corner_radius,
                corner_radius,corner_radius,corner_radius,corner_radius).toFloatArray())
    }
    val layers = listOf(p).toTypedArray()

    val composite = LayerDrawable(layers)
    setBackground(composite)
}

fun View.configureLabel(id: Int, text : String, color : Int){
    // Looks up a descendant by id; the cast throws if no view has that id or if that view is not a
    // TextView.
    val textView = findViewById<View>(id) as TextView
    // Blank text (empty or whitespace only) hides the label instead of showing an empty one.
    if( text.isNotBlank()) {
        textView.setText(text)
        textView.setTextColor(color)
        textView.visibility = View.VISIBLE
    }else{
        textView.visibility = View.GONE
    }
}

fun View.updateLinearLayoutParams(width: Int? = null, height: Int? = null, weight: Float? = null,
                                  leftMargin: Int? = null, rightMargin: Int? = null,
                                  topMargin: Int? = null, bottomMargin: Int? = null,
                                  gravity: Int? = null) {
    var layoutParams = layoutParams
    // Existing LinearLayout params are edited in place, so the width, height and weight arguments
    // are used only when new params are created. New params default to MATCH_PARENT, WRAP_CONTENT
    // and weight 0.
    if (layoutParams is LinearLayout.LayoutParams) {
        layoutParams = layoutParams as LinearLayout.LayoutParams
    } else {
        layoutParams = LinearLayout.LayoutParams(
                width ?: LinearLayout.LayoutParams.MATCH_PARENT,
                height ?: LinearLayout.LayoutParams.WRAP_CONTENT,
                weight ?: 0f)
    }

    // Each margin and the gravity change only when their argument is non-null; the others keep
    // their current values.
    if (leftMargin != null) {
        (layoutParams as LinearLayout.LayoutParams).leftMargin = leftMargin
    }

    if (rightMargin != null) {
        (layoutParams as LinearLayout.LayoutParams).rightMargin = rightMargin
    }

    if (topMargin != null) {
        (layoutParams as LinearLayout.LayoutParams).topMargin = topMargin
    }

    if (bottomMargin != null) {
        (layoutParams as LinearLayout.LayoutParams).bottomMargin = bottomMargin
    }


    if (gravity != null) {
        (layoutParams as LinearLayout.LayoutParams).gravity = gravity
    }

    // Assigning layoutParams again makes the view request a new layout, so the in-place edits take
    // effect.
    this.layoutParams = layoutParams
}
fun View.setColoredCircle(color: AppColor){
    // An OvalShape fills the view's bounds, so it draws a circle only on a square view and an
    // ellipse otherwise.
    val shape = ShapeDrawable(OvalShape())
    shape.paint.color = color.toInt()
    background = shape
}
/**
 * Casts the current background, so this works only after a GradientDrawable background has been
 * set, for example by setRoundedBackground; any other background makes the cast throw.
 */
fun View.setGradientBackgroundColor(color: AppColor) {
    (background as GradientDrawable).setColor(color.toInt())
}
fun View.setGradientBorder(size : Int, color: AppColor){
    (background as GradientDrawable).setStroke(size,color.toInt())
}
fun View.setColoredPill(color: AppColor, corner_radius : Float = 10f){
    // Eight equal outer radii give a RoundRectShape with the same rounding on all corners. The
    // null inset and inner radii make it a filled rounded rectangle. The default radius is 10 px.
    val corners = FloatArray(8) { corner_radius}

    val shape = ShapeDrawable(RoundRectShape(corners, null, null))
    shape.paint.color = color.toInt()

    background = shape
}


fun View.setRipple(widget: Widget){
    // Uses a transparent base with the widget's contrast color as the ripple.
    setRipple(AppColor.transparent(), AppColor.contrastColor(widget))
}


fun View.setRipple(background: AppColor, ripple_color: AppColor){

    setBackground(Ripple.getAdaptiveRippleDrawable(background, ripple_color))

}

fun View.setCircleRipple(ripple_color: AppColor){
    val shape = ShapeDrawable(OvalShape())
    // A transparent oval is passed as the base drawable, so nothing shows while the view is at
    // rest.
    shape.paint.color = Color.TRANSPARENT
    background = Ripple.getAdaptiveRippleDrawable(shape,ripple_color)
}

fun View.setRippleWithDrawable(drawable : Drawable, ripple_color: AppColor){
    background = Ripple.getAdaptiveRippleDrawable(drawable,ripple_color)
}

fun View.setColoredCircleButton(color: AppColor,ripple_color: AppColor){

    val shape = ShapeDrawable(OvalShape())
    shape.paint.color = color.toInt()
    setRippleWithDrawable(shape,ripple_color)
}

fun View.setColoredPillButton(color: AppColor,ripple_color: AppColor , corner_radius : Float = 10f){
    val corners = FloatArray(8) { corner_radius }

    val shape = ShapeDrawable(RoundRectShape(corners, null, null))
    shape.paint.color = color.toInt()
    setRippleWithDrawable(shape,ripple_color)
}

/**
 * Expects this view to contain imageView as an ImageHolder and iconView as an ImageView; maskView
 * is optional, and if it is missing the mask step is skipped.
 */
fun View.setIconAndImage(icon:String,image : String,mask : Boolean,defaultColor: Int) {
    val imageView = findViewById<View>(R.id.imageView) as ImageHolder
    val iconView = findViewById<View>(R.id.iconView) as ImageView

    val maskView = findViewById<View>(R.id.maskView) as? MaskableFrameLayout

    // An image takes precedence over an icon when both are given.
    if(image.isNotBlank()){
        imageView.setBackgroundColor(AppColor.lightgrey().toInt())
        imageView.setImage(image)
        imageView.visibility = View.VISIBLE

        // INVISIBLE, not GONE, keeps the hidden view's space so the layout does not shift when the
        // visible one changes.
        iconView.visibility = View.INVISIBLE

        // mask selects the egg drawable as the mask; otherwise a solid black ColorDrawable is set
        // as the mask.
        if(mask){
            maskView?.setMask(nl.brileto.designtest.R.drawable.egg)
        }else{
            maskView?.setMask(ColorDrawable(Color.BLACK))
        }


    }else{
        if(icon.isNotBlank()) {
            val context: Context = this.context
            // The icon is built by IconFactory with size argument 30 and tinted with defaultColor.
            val d = IconFactory.getDrawable(context, icon, 30, defaultColor)
            iconView.setImageDrawable(d)
            imageView.visibility = View.INVISIBLE
            iconView.visibility = View.VISIBLE
        }else{
            // With neither an image nor an icon, both views are hidden but keep their space.
            iconView.visibility = View.INVISIBLE
            imageView.visibility = View.INVISIBLE
        }
    }
}

/**
 * Changes only the width and height that are non-null and leaves every other layout value as it
 * is.
 */
fun View.layoutParamsSetSize(width: Int? = null, height: Int? = null, fallback : ViewGroup.LayoutParams? = null){

    val layoutParam = layoutParams

    // When the view has no params yet, the fallback is changed and applied only if one is given;
    // otherwise nothing happens.
    if(layoutParam == null){
        //EMPTY LAYOUT PARAM

        if(fallback != null){
            var lp = fallback
            if(width != null) {
                lp.width = width

            }
            if(height != null) {
                lp.height = height
            }
            setLayoutParams(lp)
        }

    }else{

        // width and height live on ViewGroup.LayoutParams, so every branch does the same edit; the
        // branches only limit it to the listed params types. Any other type is logged and left
        // unchanged.
        if(layoutParam is LinearLayout.LayoutParams){
            if(width != null) {
                layoutParam.width = width
            }
            if(height != null) {
                layoutParam.height = height
            }
            // Setting the same params object again triggers a relayout after the in-place change.
            setLayoutParams(getLayoutParams())
        }
        else if(layoutParam is RelativeLayout.LayoutParams) {
            if(width != null) {
                layoutParam.width = width
            }
            if(height != null) {
                layoutParam.height = height
            }
            setLayoutParams(getLayoutParams())
        }
        else if(layoutParam is FrameLayout.LayoutParams) {
            if(width != null) {
                layoutParam.width = width
            }
            if(height != null) {
                layoutParam.height = height
            }
            setLayoutParams(getLayoutParams())
        }

        else if(layoutParam is RecyclerView.LayoutParams) {
            if(width != null) {
                layoutParam.width = width
            }
            if(height != null) {
                layoutParam.height = height
            }
            setLayoutParams(getLayoutParams())
        }
        else if(layoutParam is ConstraintLayout.LayoutParams) {
            if(width != null) {
                layoutParam.width = width
            }
            if(height != null) {
                layoutParam.height = height
            }
            setLayoutParams(getLayoutParams())
        }

        else{
            AlmaLog.e("this "+javaClass + " -> Unknown layout params type  "+ layoutParam.javaClass)
        }
    }
}

fun TextView.setLabelOrHide(text : String?){
    // Null or blank text hides the view and leaves its old text in place.
    if(text == null || text.isBlank()){
        visibility = View.GONE
    }else{
        visibility = View.VISIBLE
        setText(text)
    }
}

fun TextView.setLabelOrHide(text : String?, textColor : AppColor){
    if(text == null || text.isBlank()){
        visibility = View.GONE
    }else{
        visibility = View.VISIBLE
        setText(text)
        setTextColor(textColor.toInt())
    }
}
fun Button.setAppCompatElevation(height: Float){
    // elevation exists only from API 21; on older versions the call does nothing.
    if (Build.VERSION.SDK_INT >= 21) {
        elevation = height
    }
}

/**
 * Returns the Snackbar without showing it; the caller must call show().
 */
fun CoordinatorLayout.snackbar(text: String, duration : Int = Snackbar.LENGTH_LONG) : Snackbar{
    return Snackbar.make(this,text,duration)
}
