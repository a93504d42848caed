// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, see
// GoogleMap). Zoom levels are those of a web-mercator map whose whole world is 256 dp wide at
// zoom 0 and twice as wide at each next level.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { _, _, _, _ -> CameraPosition(latLng, GoogleMap.clampZoom(zoom)) }

    @JvmStatic
    fun zoomBy(amount: Float) = CameraUpdate { camera, _, _, _ -> CameraPosition(camera.target, GoogleMap.clampZoom(camera.zoom + amount)) }

    /**
     * Centres [bounds] and zooms in as far as it still fits inside the map less [padding] px on
     * each side (a map not laid out yet counts as 256 dp square).
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { _, width, height, density ->
        val worldSize = GoogleMap.WORLD_SIZE_DP * density
        val w = (if (width > 0) width else worldSize.toInt()) - 2 * padding
        val h = (if (height > 0) height else worldSize.toInt()) - 2 * padding
        val west = GoogleMap.mercatorX(bounds.southwest.longitude)
        val east = GoogleMap.mercatorX(bounds.northeast.longitude)
        val north = GoogleMap.mercatorY(bounds.northeast.latitude)
        val south = GoogleMap.mercatorY(bounds.southwest.latitude)
        val zoomX = if (east > west) log2(w / ((east - west) * worldSize)) else Double.MAX_VALUE
        val zoomY = if (south > north) log2(h / ((south - north) * worldSize)) else Double.MAX_VALUE
        val center = LatLng(GoogleMap.latitudeOf((north + south) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2)
        CameraPosition(center, GoogleMap.clampZoom(minOf(zoomX, zoomY).toFloat()))
    }

    private fun log2(x: Double) = Math.log(x) / Math.log(2.0)
}
