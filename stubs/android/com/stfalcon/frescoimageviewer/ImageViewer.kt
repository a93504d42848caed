// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer (FrescoImageViewer, not served): a
// full-screen dialog paging through the images (loaded with the served Picasso), opened at the
// start position, with the overlay view on top; the change listener hears the shown index.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Pages through the urls in a full-screen dialog, loading each with Picasso into a plain
 * ImageView; unlike the library, which loads with Fresco into zoomable views, the pictures here
 * cannot be zoomed.
 */
class ImageViewer private constructor(private val builder: Builder) {

    interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    class Builder(private val context: Context, internal val urls: List<String>) {
        internal var startPosition = 0
        internal var overlayView: View? = null
        internal var imageChangeListener: OnImageChangeListener? = null

        fun setStartPosition(position: Int): Builder {
            startPosition = position
            return this
        }

        fun setOverlayView(view: View): Builder {
            overlayView = view
            return this
        }

        fun setImageChangeListener(listener: OnImageChangeListener): Builder {
            imageChangeListener = listener
            return this
        }

        fun show(): ImageViewer {
            val viewer = ImageViewer(this)
            viewer.show(context)
            return viewer
        }
    }

    private fun show(context: Context) {
        val pager = ViewPager(context)
        pager.id = View.generateViewId()
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = builder.urls.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Picasso.with(container.context).load(builder.urls[position]).into(image)
                return image
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        val start = builder.startPosition.coerceIn(0, maxOf(builder.urls.size - 1, 0))
        pager.currentItem = start
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.onImageChange(position)
            }
        })

        val root = FrameLayout(context)
        root.addView(pager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        builder.overlayView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            root.addView(it, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(root)
        dialog.show()
        if (builder.urls.isNotEmpty()) builder.imageChangeListener?.onImageChange(start)
    }
}
