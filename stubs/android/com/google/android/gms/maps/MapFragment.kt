// Stand-in for com.google.android.gms.maps.MapFragment (play-services-maps: without Google Play
// services its map never becomes ready): an android.app Fragment whose view is a stand-in
// MapView; getMapAsync hands the callback that view's GoogleMap.
package com.google.android.gms.maps

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class MapFragment : Fragment() {

    private var mapView: MapView? = null
    private val pending = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = MapView(inflater.context)
        view.onCreate(savedInstanceState)
        mapView = view
        pending.forEach { view.getMapAsync(it) }
        pending.clear()
        return view
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val view = mapView
        if (view != null) view.getMapAsync(callback) else pending.add(callback)
    }
}
