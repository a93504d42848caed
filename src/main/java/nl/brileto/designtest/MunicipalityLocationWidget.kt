/*
 * Shows a set of JSON-described locations in two ways: as markers on a Google map, and as a list
 * sorted by distance from a configured centre. Buttons switch between the two. Points are parsed
 * once from the "points" array. configureView drives the MapView lifecycle, and once the map is
 * ready it fills the list, picks the starting mode from "type" and waits for the map to load
 * before placing markers. Each marker stores its point's index in the snippet, so the info window
 * and its click handler can find the same Point again.
 */
package nl.brileto.designtest

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import android.support.v4.content.ContextCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.IconFactory

import org.json.JSONObject

class MunicipalityLocationWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Each field falls back to a default when its key is absent; icon and category_icon both read
     * "cat_icon" but with different defaults.
     */
    class Point(json: JSONObject) {
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val image = json.getStringWithDefault("image","")
        val icon = json.getStringWithDefault("cat_icon","md-pin")
        val clickformore = json.getStringWithDefault("click_for_more", "Klik voor meer info.")
        val link = json.optLink("link")
        val category = json.getStringWithDefault("cat_name", "Onbekend")
        val category_icon = json.getStringWithDefault("cat_icon", "md-question-answer")
        val color = json.getStringWithDefault("color", "#FF0000")
        /**
         * A missing coordinate becomes NaN through optDouble, and that NaN flows into distance and
         * the marker position.
         */
        val latlng = LatLng(json.optDouble("location_lat"), json.optDouble("location_lng"))

    }

    /**
     * Built once at construction; the order here is the index order that the marker snippets refer
     * to.
     */
    val points = obj.getJSONObjectArray("points").map { Point(it) }
    /**
     * Any value other than "mapview" or "map" starts the widget in list mode.
     */
    val view_type = obj.getStringWithDefault("type", "mapview")

    /**
     * An empty Bundle, handed to MapView.onCreate each time the view is configured.
     */
    val savedInstanceState = Bundle()
    var isReload = false

    override internal fun viewResourceIdentifier(): Int = R.layout.municipality_location_widget

    override fun configureView(view: View) {
        // The MapView gets onCreate and then onResume before getMapAsync is requested; the view is
        // looked up again for each call.
        view.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        view.findViewById<MapView>(R.id.mapView).onResume()
        view.findViewById<MapView>(R.id.mapView).getMapAsync(
                object: OnMapReadyCallback {
                    override fun onMapReady(map: GoogleMap?) {
                        // With no map available, the list is shown over a dimmed map so the points
                        // can still be reached.
                        if (map == null) {
                            Toast.makeText(view.context, "Geen Google maps beschikbaar", Toast.LENGTH_LONG).show()
                            view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.VISIBLE
                            view.findViewById<MapView>(R.id.mapView).alpha = 0.3f
                        } else {
                            // Fine permission is checked first and coarse second; either one turns
                            // on the location layer, and with neither it stays off.
                            if (ContextCompat.checkSelfPermission(
                                            activity!!,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                    ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                map.isMyLocationEnabled = true
                            } else if (ContextCompat.checkSelfPermission(
                                            activity!!,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                    ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                map.isMyLocationEnabled = true
                            }

                            val uisettings = map.uiSettings
                            uisettings.isMyLocationButtonEnabled = true
                            uisettings.isMapToolbarEnabled = true
                            uisettings.isAllGesturesEnabled = true
                            uisettings.isZoomControlsEnabled = true
                            uisettings.isCompassEnabled = true
                            map.mapType = GoogleMap.MAP_TYPE_NORMAL
                            uisettings.isMyLocationButtonEnabled = false

                            // Uses the same centre keys as setMarkersAndMoveCamera; getDouble
                            // throws if they are absent, which ends the rest of this callback.
                            val campos = LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude"))
                            // The list is filled here, before the map-loaded event, so it is
                            // usable while the markers are still pending.
                            drawpoints(view.findViewById<LinearLayout>(R.id.item_list), campos, points)

                            // Map mode hides the list and restores full opacity; list mode shows
                            // the list and fades the map to 0.3 behind it.
                            val showMapAction = {
                                view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.GONE
                                view.findViewById<MapView>(R.id.mapView).alpha = 1F
                            }
                            val showListAction = {
                                view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.VISIBLE
                                view.findViewById<MapView>(R.id.mapView).alpha = 0.3F
                            }
                            if(view_type in listOf("mapview", "map")){
                                showMapAction()
                            }else{
                                showListAction()
                            }
                            view.findViewById<Button>(R.id.map_btn).setOnClickListener { showMapAction() }
                            view.findViewById<Button>(R.id.list_btn).setOnClickListener { showListAction() }

                            // Camera placement and markers wait for the map-loaded event, which
                            // fires once the map has finished rendering.
                            map.setOnMapLoadedCallback { setMarkersAndMoveCamera(map, view.context) }

                            try {
                                // A Play Services failure is logged and not rethrown, so the
                                // widget stays on screen.
                                MapsInitializer.initialize(view.context)
                            } catch (e: GooglePlayServicesNotAvailableException) {
                                AlmaLog.e(e)
                            }

                            isReload = true
                        }
                    }
                })
    }

    /**
     * Host attach and detach are passed on to the MapView as resume and pause.
     */
    override fun onAttach(view: View) {
        view.findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onDetach(view: View) {
        view.findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        // The null-checked lookup skips the call when the widget holds no view.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
    }

    fun drawpoints(list: LinearLayout, center: LatLng, points: List<Point>){
        // Clears earlier rows so that a repeated call does not duplicate entries.
        list.removeAllViews()

        val pointdist = points.map { p -> Pair(distance(center, p.latlng), p) }
        // Distances are compared as whole kilometres after truncation, so 0.4 km and 0.9 km rank
        // equal and keep their input order, since sortedWith is stable.
        val sorted = pointdist.sortedWith(Comparator { a, b-> a.first.toInt() -b.first.toInt()})

        for((distance, point) in sorted){
            // Rows are built only while an activity is present; otherwise this loop adds nothing.
            activity?.let{
                val list_item = it.inflate(R.layout.municipality_location_item)
                list_item.findViewById<TextView>(R.id.titleView).text = point.title
                list_item.findViewById<TextView>(R.id.category).text = point.category
                // Shows three decimals, for example 1.11195 becomes "(1.112 km)".
                list_item.findViewById<TextView>(R.id.distance).text = ("(%.3f km)").format(distance.toFloat())
                list_item.findViewById<ImageHolder>(R.id.imageView).setImage(point.image)
                // The category icon is tinted with the node's contrast colour.
                list_item.findViewById<ImageHolder>(R.id.category_icon).setImage(point.category_icon, colorWithName(Node.Colors.ContrastColor).toInt())
                list_item.setOnClickListener { openLink(point.link) }
                list.addView(list_item)
            }
        }
    }

    /**
     * Moves the camera to the configured centre at "standard_zoom" (10 if absent), then adds one
     * marker per point and links info windows and their clicks back to the points by index.
     */
    fun setMarkersAndMoveCamera(map: GoogleMap, context: Context){
        val location = LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude"))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location,obj.optInt("standard_zoom", 10).toFloat()))

        // The snippet holds the point's position in points; the third point gets "2", which both
        // handlers below parse back into an index.
        val markers = points.mapIndexed{ index: Int, item: Point ->
            val icon = IconFactory.getBitmap(context, item.icon, 30, Color.RED)
            val bitmap = BitmapDescriptorFactory.fromBitmap(icon)
            MarkerOptions()
                    .position(LatLng(item.latlng.latitude, item.latlng.longitude))
                    .title(item.title)
                    .snippet(index.toString())
                    .icon(bitmap)
                    }

        for (m in markers) {
            map.addMarker(m)
        }

        // Because getInfoWindow returns null, the map keeps its default frame and places the view
        // from getInfoContents inside it.
        map.setInfoWindowAdapter(object: GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View {
                // Relies on every marker on this map carrying the index snippet set above.
                val id = marker.snippet.toInt()
                val point = points[id]
                val info_window = LayoutInflater.from(context).inflate(R.layout.municipality_location_infowidget, null)

                info_window.findViewById<TextView>(R.id.infowindow_text).text = point.category
                info_window.findViewById<TextView>(R.id.infowindow_title).text = point.title
                info_window.findViewById<TextView>(R.id.infowindow_clickformore).text = point.clickformore

                return info_window
            }

            override fun getInfoWindow(marker: Marker): View? {
                return null
            }
        })

        map.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker?) {

                // Uses the same index lookup as the info window; tapping it opens the point's
                // link, just as tapping a list row does.
                val id = marker!!.snippet.toInt()

                val point = points[id]

                openLink(point.link)

            }

        })
    }

    // Method that generates the distance in kilometers between two locations provided by their latitude and longitude
    fun distance(a: LatLng, b: LatLng): Double { // generally used geo measurement function
        // Haversine formula on a sphere. Two points 0.01° of latitude apart on one meridian give
        // dLat ≈ 0.0001745 rad and c ≈ the same value, so the result is 6371 × 0.0001745 ≈ 1.112
        // km.
        val earthRadius = 6371.0 // Radius of the earth kilometers
        val dLat = Math.toRadians(b.latitude-a.latitude)
        val dLng = Math.toRadians(b.longitude-a.longitude)

        val sindLat = Math.sin(dLat/2)
        val sindLng = Math.sin(dLng/2)

        // aa is the haversine of the central angle; the longitude term is scaled by the cosines of
        // both latitudes, so it shrinks toward the poles.
        val aa = (Math.pow(sindLat, 2.0)
                + Math.pow(sindLng, 2.0) * Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)))

        // atan2 of sqrt(aa) and sqrt(1-aa) gives half the central angle, and doubling it gives c
        // in radians.
        val c = 2 * Math.atan2(Math.sqrt(aa), Math.sqrt(1-aa))
        return earthRadius * c
    }
}
