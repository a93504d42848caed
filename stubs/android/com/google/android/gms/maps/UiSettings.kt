// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, see GoogleMap): the
// map's control and gesture switches, kept as set.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
    var isMapToolbarEnabled = true
    var isAllGesturesEnabled = true
    var isZoomControlsEnabled = false
    var isCompassEnabled = true
}
