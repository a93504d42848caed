// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, see GoogleMap): a
// camera change, worked out against the camera and the map's size (px) and density.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val apply: (camera: CameraPosition, width: Int, height: Int, density: Float) -> CameraPosition)
