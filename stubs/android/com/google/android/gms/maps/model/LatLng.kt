// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps, whose map never
// becomes ready without Google Play services): a position in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
