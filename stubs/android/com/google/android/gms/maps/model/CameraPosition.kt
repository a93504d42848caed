// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, see LatLng):
// where the map's camera looks and how far it is zoomed in.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
