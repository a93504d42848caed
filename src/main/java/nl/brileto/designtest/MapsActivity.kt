/*
 * Shows a Google map described by a JSON string passed in the launching intent: markers, walking
 * routes and a preset location that the camera must also fit. onCreate parses the JSON and its
 * "markers" array, then fetches the map asynchronously. onMapReady requests fine-location
 * permission, fits the camera and draws everything through updateEntities, which clears the map
 * before each draw. The first location fix triggers one redraw: each route is trimmed to start at
 * its point nearest the user, and a walking path to that point is fetched from the Directions web
 * service. Tapping an info window either opens the marker's link through the parent activity or
 * launches a directions URL.
 */
package nl.brileto.designtest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import nl.brileto.designtest.extensions.emptyJSONObject
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.LocaleOverrule
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

class MapsActivity : Activity(), OnMapReadyCallback,GoogleMap.OnInfoWindowClickListener{
    /**
     * Markers are matched to Points by title only, so every Point sharing the tapped title is
     * acted on; a duplicate title starts navigation or an intent once per match.
     */
    override fun onInfoWindowClick(marker: Marker?) {
        markers.forEach {
            if(marker != null && marker.title == it.title) {
                if(it.link.isDefined()) {
                    // The var property is copied into a local so that the null check also covers
                    // the call below.
                    val tmpParentActivity = parent_activity
                    if(tmpParentActivity!=null) {
                        val pf = PageFragment()
                        ActionHandler.widgetRequestsNavigationToLink(null,it.link, pf, tmpParentActivity)
                    }
                    else{
                        AlmaLog.e("Parent activity is not found")
                    }
                }
                else{
                    // The replace keeps a dot as the decimal separator, so the query reads as
                    // "lat,lng".
                    val lat = marker.position.latitude.toString().replace(",",".")
                    val lng = marker.position.longitude.toString().replace(",",".")
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=$lat,$lng"))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Looked up in onCreate from MessageBus using the int extra "parent_activity" (default 0); it
     * stays null if that lookup fails or does not return an Activity.
     */
    var parent_activity : Activity? = null

    /**
     * Holds the whole map description; moveCameraToFit reads "latitude", "longitude" and "padding"
     * from it, and updateRoute reads "routes".
     */
    var obj  = emptyJSONObject()

    var markers : List<Point> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleOverrule.setLocale(this)

        setContentView(R.layout.maps_activity)

        // A parse failure is only logged, so obj and markers keep their empty defaults while the
        // map is still set up below.
        try {
            val json = intent.getStringExtra("map")
            System.out.println(json)

            obj = JSONObject(json);

            markers = obj.getJSONObjectArray("markers").map { Point(it) }

            // as? yields null instead of throwing when the stored object is not an Activity.
            parent_activity =   MessageBus.get().get(intent.getIntExtra("parent_activity", 0)) as? Activity
        }
        catch(e : Exception){
            AlmaLog.e(e)
            e.printStackTrace()
        }

        val mapFragment = fragmentManager
                .findFragmentById(R.id.map) as MapFragment
        // The map calls onMapReady on this activity once it is ready.
        mapFragment.getMapAsync(this)
    }

    /**
     * Fits the camera to every marker plus the preset location, then zooms out one more level
     * after the animation ends. getDouble throws if "latitude" or "longitude" is missing, and the
     * catch in onMapReady then skips the rest of the map setup.
     */
    fun moveCameraToFit(map: GoogleMap) {


        val b = LatLngBounds.Builder()

        for(m in markers.map {LatLng(it.latitude, it.longitude)}){
            b.include(m)
        }

        var presetLocation =  LatLng(obj.getDouble("latitude"), obj.getDouble("longitude"))

        b.include(presetLocation)

        val bounds = b.build()

        // Padding around the bounds in pixels, 10 when absent.
        val padding = this.obj.optInt("padding",10)

        val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)

        map.animateCamera(cu, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                //auto zoom -1
                map.animateCamera(CameraUpdateFactory.zoomBy(-1.0f))
            }

            override fun onCancel() {

            }
        })
    }

    override fun onMapReady(map: GoogleMap) {

        try {
            // The result arrives through the listener; a grant turns on the my-location layer,
            // which supplies the fixes used by the location listener below. A rationale request
            // simply continues without explanation, and only a permanent denial shows a toast.
            Dexter.checkPermission(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    println("Got location")
                    map.isMyLocationEnabled = true
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    AlmaLog.d("No permission maps")

                    if (response.isPermanentlyDenied) {
                        Toast.makeText(this@MapsActivity, R.string.app_location_no_permission_description, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                    AlmaLog.d("Maps: show rationale permission popup")

                    token?.continuePermissionRequest();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);

            map.mapType = GoogleMap.MAP_TYPE_NORMAL

            moveCameraToFit(map);

            // The first draw has no location, so each route starts at its first point and no
            // walking path is requested.
            updateEntities(map,null)

            // The lambda captures this flag, so only the first fix redraws and the directions
            // request is sent only once.
            var firstWithLocation = false
            map.setOnMyLocationChangeListener { myLocation ->
                val lng = if (myLocation != null) LatLng(myLocation!!.latitude, myLocation!!.longitude) else null

                if(!firstWithLocation)
                {
                    updateEntities(map, lng)
                    firstWithLocation = true
                }
            }
            map.setOnInfoWindowClickListener(this)
        }
        catch (e:Exception){
            e.printStackTrace()
            AlmaLog.e(e)
        }

    }

    fun updateEntities(map: GoogleMap,myLocation  :LatLng?) {
        // Clearing removes earlier markers and polylines, so repeated calls do not stack overlays.
        map.clear()

        updateMarkers(map)

        updateRoute(map,myLocation)
    }
    private fun updateRoute(map: GoogleMap,myLocation  :LatLng?) {

        var routes = obj.getJSONObjectArray("routes").map { Route(it)}

        routes.forEach {
            var startPoint: RoutePoint
            if (myLocation != null) {
                //find nearest
                var minDistance :Double = Double.MAX_VALUE;
                // first() throws on a route with no points. The scan is linear, and the strict <
                // keeps the earliest point on ties.
                var nearest = it.points.first()

                it.points.forEach { p ->
                    var d = distance(p.latlng,myLocation)
                    if (d < minDistance) {
                        minDistance = d
                        nearest = p
                    }
                }
                // Fetches a walking path from the user to the nearest route point, drawn
                // asynchronously in red.
                this.pathTo(map,myLocation, nearest.latlng)
                startPoint = nearest
            } else {
                startPoint = it.points.first()
            }
            // Points before startPoint are skipped. Because RoutePoint is not a data class, ==
            // compares references, which matches the exact object chosen. With points A, B, C, D
            // and nearest point C, the line is C, D.
            var started = false
            val line = PolylineOptions().width(10f).color(Color.BLUE)
            it.points.forEach {

                if (started || it == startPoint) {
                    line.add(it.latlng);
                    started = true
                }

            }
            map.addPolyline(line);
        }
    }

    private fun updateMarkers(map: GoogleMap) {

        markers.forEach {
            var pos = LatLng(it.latitude, it.longitude)

            val bmp = IconFactory.getBitmap(this,it.icon, 30, it.color.toInt())

            val bitmap = BitmapDescriptorFactory.fromBitmap(bmp)

            val markeroptions = MarkerOptions().position(pos).title(it.title).snippet(it.description).icon(bitmap)

            map.addMarker(markeroptions)
        }
    }

    /**
     * Parsed from one entry of "markers". A missing title gets the fixed default text, and a
     * missing latitude or longitude becomes NaN through optDouble.
     */
    class Point(json: JSONObject) {
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val description = json.getStringWithDefault("description", "")
        val image = json.getStringWithDefault("image", "")
        val icon = json.getStringWithDefault("icon", "md-pin")
        val link = json.optLink("link")

        val color = json.optColor("color", AppColor.white())

        val latitude = json.optDouble("latitude")
        val longitude = json.optDouble("longitude")
    }

    /**
     * "lat" and "lng" are both required; getDouble throws a JSONException otherwise.
     */
    class RoutePoint(obj: JSONObject){
        val lat = obj.getDouble("lat")
        val lng = obj.getDouble("lng")

        val latlng = LatLng(lat,lng);

    }
    class Route(obj: JSONObject){
        val points = obj.getJSONObjectArray("points").map { RoutePoint(it) }.toTypedArray()
    }

    /**
     * Each leg of each returned route becomes one red polyline that joins every step's start and
     * end location in order. A failed request shows its error message in a toast.
     */
    fun pathTo(map: GoogleMap,start :LatLng, end : LatLng)
    {
        // Writes the number as text with a dot separator for the URL.
        fun convert (a  :Double)  =  (""+a).replace(",",".")

        var from = convert(start.latitude) +","+convert(start.longitude)
        var to = convert(end.latitude) +","+convert(end.longitude)

        val url = "https://maps.googleapis.com/maps/api/directions/json?mode=walking&origin=$from&destination=$to"

        val jsonRequest = JsonObjectRequest(Request.Method.GET, url, "",
                Response.Listener { response ->

                    val routes = response.getJSONObjectArray("routes")

                    routes.map {

                        val legs = it.getJSONObjectArray("legs")

                        legs.map {


                            val polyOptions =  PolylineOptions().width(10f).color(Color.RED)


                            val steps = it.getJSONObjectArray("steps")





                            steps.forEach {


                                val lat = it.getJSONObject("start_location").getDouble("lat")
                                val lng = it.getJSONObject("start_location").getDouble("lng")

                                val late = it.getJSONObject("end_location").getDouble("lat")
                                val lnge= it.getJSONObject("end_location").getDouble("lng")

                                polyOptions.add(com.google.android.gms.maps.model.LatLng(lat, lng))
                                polyOptions.add(com.google.android.gms.maps.model.LatLng(late, lnge))

                                }

                            map.addPolyline(polyOptions)
                        }
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                })
        // Timeout of 10000 ms, zero retries and a backoff multiplier of 1, so a failed request is
        // not repeated.
        jsonRequest.retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
        // When AppController.instance is null, the request is never sent.
        AppController.instance?.enqueueRequest(jsonRequest)
    }




    /**
     * Great-circle (haversine) distance in metres on a sphere of radius 6,366,000 m. For example,
     * two points one degree of latitude apart give dLat ≈ 0.017453 rad, a ≈ 7.6e-5 and c ≈
     * 0.017453, so about 111.1 km. updateRoute only compares these results, so the radius does not
     * change which point is nearest.
     */
    fun distance(StartP: LatLng, EndP: LatLng): Double {
        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * asin(Math.sqrt(a))
        return 6366000 * c
    }
}
