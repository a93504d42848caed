// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps: without Google Play
// services its map never becomes ready). A plain map that keeps what it is given (markers,
// polylines, camera, settings, listeners) and shows it on its MapView: markers and lines on a
// plain background, projected with the web-mercator projection. Tapping a marker, or
// Marker.showInfoWindow(), opens its info window (from the InfoWindowAdapter, or its title and
// snippet); tapping that window calls the OnInfoWindowClickListener. With the my-location layer
// on and its MapView not paused, locations from the platform LocationManager go to the
// OnMyLocationChangeListener.
package com.google.android.gms.maps

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val mapView: MapView) {

    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    interface InfoWindowAdapter {
        /** The whole window for [marker], or null for the default frame around getInfoContents. */
        fun getInfoWindow(marker: Marker): View?
        /** The contents of the default frame, or null for the title and snippet. */
        fun getInfoContents(marker: Marker): View?
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location?)
    }

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    val uiSettings = UiSettings()
    var mapType = MAP_TYPE_NORMAL

    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()

    /** The markers on the map, oldest first. */
    val markers: List<Marker> get() = markerList.toList()

    /** The polylines on the map, oldest first. */
    val polylines: List<Polyline> get() = polylineList.toList()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    internal var infoWindowClickListener: OnInfoWindowClickListener? = null
    internal var infoWindowAdapter: InfoWindowAdapter? = null
    private var myLocationChangeListener: OnMyLocationChangeListener? = null
    private var locationListener: LocationListener? = null
    internal var shownInfoWindowMarker: Marker? = null

    internal var paused = false
        set(value) {
            field = value
            updateLocationUpdates()
        }

    var isMyLocationEnabled = false
        set(value) {
            field = value
            updateLocationUpdates()
        }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) {
        myLocationChangeListener = listener
        updateLocationUpdates()
    }

    /** [callback] hears, on the main looper, that the (plain) map has loaded. */
    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        callback?.let { mapView.post { it.onMapLoaded() } }
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(this, options)
        markerList.add(marker)
        mapView.invalidate()
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(options)
        polylineList.add(polyline)
        mapView.invalidate()
        return polyline
    }

    /** Removes all markers and polylines (and an open info window). */
    fun clear() {
        markerList.clear()
        polylineList.clear()
        shownInfoWindowMarker = null
        mapView.updateInfoWindow()
        mapView.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition, mapView.width, mapView.height, mapView.resources.displayMetrics.density)
        mapView.requestLayout()
        mapView.invalidate()
    }

    fun animateCamera(update: CameraUpdate) = animateCamera(update, null)

    /** Moves the camera at once; [callback] hears onFinish on the main looper. */
    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        moveCamera(update)
        callback?.let { mapView.post { it.onFinish() } }
    }

    @JvmName("showInfoWindow")
    internal fun showInfoWindow(marker: Marker) {
        if (marker !in markerList) return
        shownInfoWindowMarker = marker
        mapView.updateInfoWindow()
    }

    @JvmName("hideInfoWindow")
    internal fun hideInfoWindow(marker: Marker) {
        if (shownInfoWindowMarker === marker) {
            shownInfoWindowMarker = null
            mapView.updateInfoWindow()
        }
    }

    @JvmName("isInfoWindowShown")
    internal fun isInfoWindowShown(marker: Marker) = shownInfoWindowMarker === marker

    /** Where [point] is on the MapView, in px. */
    internal fun toScreen(point: LatLng): PointF {
        val worldSize = WORLD_SIZE_DP * mapView.resources.displayMetrics.density * Math.pow(2.0, cameraPosition.zoom.toDouble())
        val x = (mercatorX(point.longitude) - mercatorX(cameraPosition.target.longitude)) * worldSize + mapView.width / 2.0
        val y = (mercatorY(point.latitude) - mercatorY(cameraPosition.target.latitude)) * worldSize + mapView.height / 2.0
        return PointF(x.toFloat(), y.toFloat())
    }

    @SuppressLint("MissingPermission")
    private fun updateLocationUpdates() {
        val context = mapView.context
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        locationListener?.let { manager.removeUpdates(it) }
        locationListener = null
        val listener = myLocationChangeListener
        if (paused || !isMyLocationEnabled || listener == null || !hasLocationPermission(context)) return
        val updates = object : LocationListener {
            override fun onLocationChanged(location: Location) = listener.onMyLocationChange(location)
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        locationListener = updates
        for (provider in manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper())
        }
        val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) mapView.post { if (locationListener === updates) listener.onMyLocationChange(last) }
    }

    private fun hasLocationPermission(context: Context) =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val MAP_TYPE_NORMAL = 1

        internal const val WORLD_SIZE_DP = 256f

        internal fun clampZoom(zoom: Float) = zoom.coerceIn(2f, 21f)

        /** Longitude as a fraction (0..1) of the world's width. */
        internal fun mercatorX(longitude: Double) = (longitude + 180.0) / 360.0

        /** Latitude as a fraction (0..1) of the world's height, north at 0. */
        internal fun mercatorY(latitude: Double): Double {
            val sin = Math.sin(Math.toRadians(latitude.coerceIn(-85.0511, 85.0511)))
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)
        }

        internal fun latitudeOf(mercatorY: Double) =
            Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))))
    }
}
