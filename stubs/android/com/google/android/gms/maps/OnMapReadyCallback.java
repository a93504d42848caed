// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, whose map never
// becomes ready without Google Play services). Java, as in the library, so Kotlin callers may
// take the map as GoogleMap or GoogleMap?.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
