// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, see LatLng): a line
// on a stand-in GoogleMap.
package com.google.android.gms.maps.model

class Polyline(options: PolylineOptions) {
    val points: List<LatLng> = options.points.toList()
    val width: Float = options.width
    val color: Int = options.color
}
