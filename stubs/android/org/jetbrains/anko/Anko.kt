// Stand-in for the Anko library (org.jetbrains.anko: anko-sdk15 listeners and properties,
// anko-common helpers), which is not served. Only the members the app calls, plus
// getStackTraceString(t), View.setPadding(Int) and setBackgroundColor, which the app imports
// from this package.
@file:JvmName("Anko")

package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { v -> l(v) }

fun View.onLongClick(l: (v: View?) -> Boolean) = setOnLongClickListener { v -> l(v) }

fun View.onFocusChange(l: (v: View, hasFocus: Boolean) -> Unit) = setOnFocusChangeListener { v, hasFocus -> l(v, hasFocus) }

var TextView.textColor: Int
    @JvmName("getTextColorProperty") get() = currentTextColor
    @JvmName("setTextColorProperty") set(v) = setTextColor(v)

var View.backgroundColor: Int
    @JvmName("getBackgroundColorProperty") get() = (background as? ColorDrawable)?.color ?: 0
    @JvmName("setBackgroundColorProperty") set(v) = setBackgroundColor(v)

var TextView.lines: Int
    @JvmName("getLinesProperty") get() = minLines
    @JvmName("setLinesProperty") set(v) = setLines(v)

var View.padding: Int
    @JvmName("getPaddingProperty") get() = paddingLeft
    @JvmName("setPaddingProperty") set(v) = setPadding(v, v, v, v)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) = setMargins(v, v, v, v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) { background = v }

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Sets the same padding on all four sides. */
fun View.setPadding(value: Int) = setPadding(value, value, value, value)

/** The View member of the same name takes precedence; this only lets the import resolve. */
fun View.setBackgroundColor(color: Int) = setBackgroundColor(color)

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

fun Context.longToast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_LONG).apply { show() }

fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}

fun Throwable.getStackTraceString(): String = Log.getStackTraceString(this)

@JvmName("stackTraceStringOf")
fun getStackTraceString(t: Throwable): String = Log.getStackTraceString(t)
