// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps,
// see LatLng).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap?): BitmapDescriptor = BitmapDescriptor(image)
}
