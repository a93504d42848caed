// Stand-in for com.google.android.gms.maps.model.PolylineOptions (play-services-maps, see
// LatLng): the points, width (px) and colour of a line GoogleMap.addPolyline draws.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
        private set
    var color = Color.BLACK
        private set

    fun add(point: LatLng): PolylineOptions = apply { points.add(point) }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
}
