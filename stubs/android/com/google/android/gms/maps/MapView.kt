// Stand-in for com.google.android.gms.maps.MapView (play-services-maps: without Google Play
// services its map never becomes ready). getMapAsync hands the callback this view's stand-in
// GoogleMap on the main looper. The view draws the map's polylines and markers on a plain
// background and shows the open info window above its marker; a tap on a marker opens its info
// window, a tap on the window calls the map's OnInfoWindowClickListener.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.model.Marker

/**
 * Unlike the library's MapView, which draws map tiles, this view draws only polylines and markers
 * on one flat colour, whatever the map type is.
 */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private var infoWindow: View? = null
    private var downX = 0f
    private var downY = 0f

    init {
        setWillNotDraw(false)
    }

    /** Nothing to restore: the stand-in map is ready at once. */
    fun onCreate(savedInstanceState: Bundle?) {}

    /** A paused or destroyed map takes no location updates; resuming it asks for them again. */
    fun onResume() { map.paused = false }

    fun onPause() { map.paused = true }

    /**
     * The library's onDestroy releases the map; this stub only stops location updates, so the map
     * can still be used afterwards.
     */
    fun onDestroy() = onPause()

    fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF))
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        for (line in map.polylines) {
            if (line.points.isEmpty()) continue
            val path = Path()
            line.points.forEachIndexed { i, point ->
                val p = map.toScreen(point)
                if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            paint.color = line.color
            paint.strokeWidth = line.width
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
        for (marker in map.markers) {
            val p = map.toScreen(marker.position)
            val bitmap = marker.icon?.bitmap
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.width / 2f, p.y - bitmap.height, paint)
            } else {
                paint.color = Color.RED
                canvas.drawCircle(p.x, p.y - DEFAULT_MARKER_DP * density / 2, DEFAULT_MARKER_DP * density / 2, paint)
            }
        }
    }

    /** The marker whose image holds the point (x, y), the topmost first. */
    private fun markerAt(x: Float, y: Float): Marker? = map.markers.lastOrNull { marker ->
        val p = map.toScreen(marker.position)
        val w = marker.icon?.bitmap?.width?.toFloat() ?: (DEFAULT_MARKER_DP * density)
        val h = marker.icon?.bitmap?.height?.toFloat() ?: (DEFAULT_MARKER_DP * density)
        x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y
    }

    /**
     * The library pans and zooms on drag and pinch gestures; this stub consumes every touch but
     * acts only on taps within the touch slop, whatever UiSettings says.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (Math.abs(event.x - downX) <= slop && Math.abs(event.y - downY) <= slop) {
                    val marker = markerAt(event.x, event.y)
                    if (marker != null) marker.showInfoWindow() else map.shownInfoWindowMarker?.hideInfoWindow()
                }
            }
        }
        return true
    }

    /** Shows the info window of the map's shownInfoWindowMarker, or none. */
    internal fun updateInfoWindow() {
        infoWindow?.let { removeView(it) }
        infoWindow = null
        val marker = map.shownInfoWindowMarker ?: return
        val adapter = map.infoWindowAdapter
        // The library shows an info window as a still image of the view; this stub adds the view
        // itself, so controls inside it stay live.
        val window = adapter?.getInfoWindow(marker) ?: defaultFrame(adapter?.getInfoContents(marker) ?: defaultContents(marker))
        window.setOnClickListener { map.infoWindowClickListener?.onInfoWindowClick(marker) }
        infoWindow = window
        addView(window, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun defaultFrame(contents: View): View {
        val frame = FrameLayout(context)
        val pad = (8 * density).toInt()
        frame.setPadding(pad, pad, pad, pad)
        frame.setBackgroundColor(Color.WHITE)
        (contents.parent as? FrameLayout)?.removeView(contents)
        frame.addView(contents)
        return frame
    }

    private fun defaultContents(marker: Marker): View {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.addView(TextView(context).apply {
            text = marker.title
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.BLACK)
        })
        marker.snippet?.let { snippet ->
            box.addView(TextView(context).apply {
                text = snippet
                setTextColor(Color.DKGRAY)
            })
        }
        return box
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val window = infoWindow ?: return
        val marker = map.shownInfoWindowMarker ?: return
        val p = map.toScreen(marker.position)
        val markerHeight = marker.icon?.bitmap?.height?.toFloat() ?: (DEFAULT_MARKER_DP * density)
        val l = (p.x - window.measuredWidth / 2f).toInt()
        val t = (p.y - markerHeight - window.measuredHeight).toInt()
        window.layout(l, t, l + window.measuredWidth, t + window.measuredHeight)
    }

    companion object {
        private const val DEFAULT_MARKER_DP = 24f
    }
}
