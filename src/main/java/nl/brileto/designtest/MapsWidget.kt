/*
 * Shows the markers and routes from this widget's JSON on an embedded MapView. configureView
 * starts the MapView and asks for the map asynchronously. onMapReady then checks location
 * permission, fits the camera to the markers and draws markers and routes. On the first location
 * fix it draws everything again, now adding a walking path, fetched with Volley, from the user to
 * the nearest route point. Tapping an info window opens the point's link or a maps navigation URL,
 * and the attach, detach and destroy hooks pass lifecycle calls on to the MapView.
 */
package nl.brileto.designtest

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory

import org.json.JSONObject

//---------MAPS WIDGET -----------
class MapsWidget(val obj : JSONObject, parent:Node?): Widget(obj, parent), com.google.android.gms.maps.OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * One entry of "markers". A missing title falls back to an error text and a missing icon to
     * "md-pin". optDouble gives NaN when latitude or longitude is absent.
     */
    class Point(json:JSONObject){
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val description =  json.getStringWithDefault("description","")
        val image =  json.getStringWithDefault("image", "")
        val icon =  json.getStringWithDefault("icon", "md-pin")
        val link = json.optLink("link")
        val color = json.optColor("color", AppColor.white())
        val latitude = json.optDouble("latitude")
        val longitude = json.optDouble("longitude")
    }

    /**
     * One entry of "routes". Its points keep their JSON order, which sets the order the polyline
     * is drawn in.
     */
    class Route(obj:JSONObject){
        val points: Array<RoutePoint> = obj.getJSONObjectArray("points").map { RoutePoint(it) }.toTypedArray()
    }

    /**
     * getDouble throws a JSONException if lat or lng is missing, so one bad point stops the whole
     * route from parsing.
     */
    class RoutePoint (json: JSONObject){
        val lat = json.getDouble("lat")
        val lng = json.getDouble("lng")
        val latlng = LatLng(lat,lng)
    }


    //Loading data
    var isReload = false
    /**
     * Parsed once when the widget is built. It is used for camera fitting, for drawing and for
     * finding a marker by title on info window clicks.
     */
    var markers = obj.getJSONObjectArray("markers").map { Point(it) }

    override fun viewResourceIdentifier() = R.layout.maps_widget;

    /**
     * A MapView needs its lifecycle called by hand. onCreate gets an empty Bundle, so no saved map
     * state is restored, and onResume starts rendering straight away.
     */
    override fun configureView(view: View) {
        val mapFragment = view.findViewById<MapView>(R.id.mapView)

        mapFragment.getMapAsync(this)
        mapFragment.onCreate(Bundle())
        mapFragment.onResume();
    }

    /**
     * Attach resumes the map and detach pauses it, so it only renders while attached.
     */
    override fun onAttach(view: View) {
        view.findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onDetach(view: View) {
        view.findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * view may be null if the widget was never configured; the call is then skipped.
     */
    override fun onDestroy() {
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
    }

    /**
     * Resizes the MapView to the size the list gives it, then posts a redraw so the new size is
     * drawn.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        view.findViewById<MapView>(R.id.mapView).let {
            it.layoutParamsSetSize(width, height)
            AlmaLog.d("$width $height ")
            it.postInvalidate()
        }
    }

    /**
     * Points are matched by title, so every point with the tapped marker's title reacts. A defined
     * link wins; otherwise a URL such as daddr=52.1,5.3 is opened with the marker's position.
     */
    override fun onInfoWindowClick(marker: Marker?) {
        markers.forEach{ point ->
            if (marker!=null && marker.title==point.title){
                if (point.link.isDefined()) {
                    openLink(point.link)
                }else{
                    val latitude = marker.position.latitude.toString().replace(",",".")
                    val longitude = marker.position.longitude.toString().replace(",",".")
                    val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=$latitude,$longitude"))
                    activity?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Returns on no markers because LatLngBounds.Builder.build throws when nothing was included.
     * Padding comes from "padding", default 10. When the fit animation ends, the camera zooms out
     * one level; a single marker gives point bounds, which zoom in fully before that step back.
     */
    fun moveCameraToFit(map: GoogleMap) {
        if (markers.isEmpty()) return
        val b = LatLngBounds.Builder()
        markers.forEach {point->
            b.include(LatLng(point.latitude, point.longitude))
        }
        val bounds = b.build()
        val padding = obj.optInt("padding", 10)
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        map.animateCamera(cu, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                map.animateCamera(CameraUpdateFactory.zoomBy(-1f))
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * The permission result arrives through callbacks, so the drawing below does not wait for it.
     * Only a permanent denial shows a toast, and a rationale request simply continues the request.
     */
    override fun onMapReady(map: GoogleMap) {
        try {
            Dexter.checkPermission(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    println("Got location")
                    map.isMyLocationEnabled = true
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    AlmaLog.d("No permission maps")
                    if (response.isPermanentlyDenied) {
                        Toast.makeText(activity, R.string.app_location_no_permission_description, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                    AlmaLog.d("Maps: show rationale permission popup")
                    token?.continuePermissionRequest()
                }
            }, android.Manifest.permission.ACCESS_FINE_LOCATION)
            // Markers and routes are drawn at once without a location, so no route path is drawn
            // yet.
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            moveCameraToFit(map)
            updateEntities(map,null)

            // Only the first known location redraws the entities
            var done = false
            // done is captured by the listener, so only the first location callback draws
            // everything again. Later location changes leave the map alone.
            map.setOnMyLocationChangeListener { location ->
                var yourLocation = if (location !=null){LatLng(location.latitude, location.longitude )}else null
                if (!done){
                    updateEntities(map, yourLocation)
                    done = true
                }
            }

            map.setOnInfoWindowClickListener(this)
        }catch (e: Exception){
            e.printStackTrace()
            AlmaLog.e(e)
        }
    }

    /**
     * clear removes all markers and polylines first, so drawing again does not stack copies. It
     * also removes paths from earlier pathTo calls.
     */
    fun updateEntities(map: GoogleMap, myLocation : LatLng?){
        map.clear()
        updateMarkers(map)
        updateRoute(map,myLocation)
    }

    /**
     * Routes are read again from obj on each call. first() throws if a route has no points.
     */
    private fun updateRoute(map: GoogleMap, myLocation: LatLng?) {
        val routes = obj.getJSONObjectArray("routes").map { Route(it) }
        routes.forEach { route ->

            //Calculate own location to path:
            var pointClosest : RoutePoint = route.points.first()
            // A linear scan keeps the nearest point; on a tie the earlier one stays.
            if (myLocation!=null){
                var distanceClosest = java.lang.Double.MAX_VALUE
                route.points.forEach {p ->
                    val d = distance(p.latlng, myLocation)
                    if (d < distanceClosest){
                        distanceClosest = d
                        pointClosest = p
                    }
                }
                pathTo(map, myLocation, pointClosest.latlng)
            }

            //Draw the route from the start point on
            val lineBuilder = PolylineOptions().width(10F).color(Color.BLUE)
            // Draws from the closest point to the end. With points A, B, C and B closest, the line
            // is B, C; without a location it starts at A, so the whole route is drawn.
            var addingStarted = false
            route.points.forEach { a->
                if (addingStarted || a ==pointClosest) {
                    lineBuilder.add(a.latlng)
                    addingStarted=true
                }
            }

            map.addPolyline(lineBuilder);


        }
    }

    private fun updateMarkers(map: GoogleMap) {
        markers.forEach { point ->
            val location = LatLng(point.latitude, point.longitude)
            val iconImageResourceId = IconFactory.getBitmap(activity!!, point.icon, 30, point.color.toInt())
            val mIcon =  BitmapDescriptorFactory.fromBitmap(iconImageResourceId)

            val markeroptions = com.google.android.gms.maps.model.MarkerOptions().position(location).title(point.title).snippet(point.description).icon(mIcon)
            map.addMarker(markeroptions)
        }
    }

    /**
     * Builds a walking Directions request from start to end. The response is handled later, so its
     * red lines land on whatever map state exists by then.
     */
    fun pathTo(map : GoogleMap, start : LatLng, end : LatLng){
        fun convert(a: Double) = "$a".replace(",",".")
        val from = "${convert(start.latitude)},${convert(start.longitude)}"
        val to = "${convert(end.latitude)},${convert(end.longitude)}"
        val url = "https://maps.googleapis.com/maps/api/directions/json?mode=walking&origin=$from&destination=$to"

        // Request walking directions as JSON.
        val jsonRequest1 = JsonObjectRequest(
                Request.Method.GET, url, "",
                Response.Listener<JSONObject> {json ->
                    json.getJSONObjectArray("routes").forEach{ route->
                        route.getJSONObjectArray("legs").forEach { leg->

                            //Iterate over all path steps between markers
                            val line = PolylineOptions().width(10F).color(Color.RED);
                            // Each step adds its start and end. Next to each other, steps share a
                            // point, so the line is continuous with repeated vertices.
                            leg.getJSONObjectArray("steps").forEach { step ->
                                val latfrom = step.getJSONObject("start_location").getDouble("lat");
                                val longfrom = step.getJSONObject("start_location").getDouble("lng");
                                val latto = step.getJSONObject("end_location").getDouble("lat");
                                val longto = step.getJSONObject("end_location").getDouble("lng");

                                line.add(LatLng(latfrom, longfrom))
                                line.add(LatLng(latto, longto))
                            }

                            //saving to google maps
                            map.addPolyline(line);
                        }
                    }

                },
                Response.ErrorListener {volleyError -> Toast.makeText(activity, volleyError.message, Toast.LENGTH_LONG).show() })
        // Timeout of 10000 ms, no retries, backoff multiplier 1.
        jsonRequest1.setRetryPolicy(DefaultRetryPolicy(10000, 0, 1f))
        // If AppController.instance is null, no request is sent.
        AppController.instance?.enqueueRequest(jsonRequest1);

    }

    /**
     * Haversine distance in metres, using the 6366000 m radius. A latitude difference of 0.01°
     * gives about 6366000 × 0.01 × π/180 ≈ 1111 m.
     */
    fun distance(StartP: LatLng, EndP: LatLng): Double {
        var lat1 = StartP.latitude
        var lat2 = EndP.latitude
        var lon1 = StartP.longitude
        var lon2 = EndP.longitude
        val earthRadius = 6366000.0

        var dLat = Math.toRadians(lat2 - lat1);
        var dLon = Math.toRadians(lon2 - lon1);

        var aA = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        var cC = 2 * Math.asin(Math.sqrt(aA));

        return earthRadius * cC
    }
}
