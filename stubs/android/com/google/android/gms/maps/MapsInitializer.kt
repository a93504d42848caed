// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps, see GoogleMap):
// the stand-in map needs no Google Play services, so there is nothing to set up.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context) {}
}
