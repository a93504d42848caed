// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, see
// LatLng): the image of a marker.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap?)
