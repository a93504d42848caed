// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, see LatLng):
// what GoogleMap.addMarker makes a Marker of.
package com.google.android.gms.maps.model

class MarkerOptions {
    /**
     * This defaults to 0,0, where the library leaves the position null and addMarker throws.
     */
    var position: LatLng = LatLng(0.0, 0.0)
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(title: String?): MarkerOptions = apply { this.title = title }
    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}
