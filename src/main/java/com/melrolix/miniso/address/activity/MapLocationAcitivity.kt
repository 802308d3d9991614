/*
 * Lets the user pick a point on a Google map and sends back a filled address model. onCreate
 * builds the screen, and setUpMap picks a start point from an intent flag, the GPS fix or
 * defaultLatitude/defaultLongitude. onMapReady then puts the camera and one marker there. Map
 * drags (via TouchableWrapper), the My Location button and search results (a Place Details
 * request) change markerLocation, and updateLocation keeps latitude, longitude and the marker in
 * step with it. Apply sends a reverse-geocode request, preparingList fills a BaseModel from the
 * reply, and setAddress returns it only when the country code is KW.
 */
package com.melrolix.miniso.address.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.melrolix.miniso.R
import com.melrolix.miniso.address.model.BaseModel
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.GPSTracker
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.MySupportMapFragment
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.TouchableWrapper

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

/**
 * Implements TouchableWrapper's callback to hear when a map gesture ends, and OnMapReadyCallback
 * to receive the map that getMapAsync delivers later.
 */
class MapLocationAcitivity : BaseActivity(), TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
    /**
     * Request code for SearchAddressActivity, matched again in onActivityResult to read the chosen
     * place.
     */
    private val SEARCH_REQUEST_CODE = 200
    // Google map
    private var mapView: GoogleMap? = null
    /**
     * The chosen point, shared by setUpMap, the touch and search handlers, and makeJsonSetAddress;
     * updateLocation copies it into latitude and longitude.
     */
    private var markerLocation: LatLng? = null
    private var supportmapfragment: MySupportMapFragment? = null


    private val NORMAL_MAPZOOM = 12.0f
    private var strLocation = ""
    private var strAddress = ""
    /**
     * While true, onUpdateMapAfterUserInterection ignores camera moves.
     */
    private var boolAnimation_visible: Boolean = false

    private var loading: Dialog? = null
    private var user_id: String? = null
    /**
     * Compared with "Edit", ignoring case, in onMapReady to decide whether bottom map padding is
     * applied.
     */
    private var from = ""

    private var gps: GPSTracker? = null

    private val tag_json_obj = "jobj_req"
    private var is_loc_asked = false

    private var locationManager: LocationManager? = null
    private var strProvider: String? = null
    /**
     * Mirrors markerLocation, but makeJsonSetAddress may put the default coordinates here before
     * building the geocode URL.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null

    private var is_from_search = false

    private var is_from_system = false

    private var strCountry = ""
    private var strCountryCode = ""

    /**
     * Sent as the result code, not a request code, when setAddress hands the model back to the
     * caller.
     */
    internal val MAP_REQUEST_CODE = 201

    private var isSearch = false
    /**
     * Set only by preparingList from the country component: true for short name KW, false for any
     * other; setAddress runs only while it is true.
     */
    private var isAvaialable = false
    private var isBackPressed = false

    private var modelAddress: BaseModel? = null
    /**
     * Fallback point, used when the permission-denied flag is set, when the GPS fix is not
     * positive, when the geocoded country is not Kuwait, and when Apply is pressed with no point.
     */
    private var defaultLatitude = 29.3759
    private var defaultLongitude = 47.9774

    /**
     * The order matters: the layout must be set before any findViewById call, and initializeFields
     * must create gps before setUpMap reads it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_location)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With enabledOnly set to false, the best matching provider is returned even if it is
        // turned off.
        strProvider = locationManager!!.getBestProvider(Criteria(), false)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        setUpMap()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.choose_location)
        Global.setBackArrowColor(this@MapLocationAcitivity, findViewById<ImageView>(R.id.ivArrow), findViewById<LinearLayout>(R.id.linBackArrow), findViewById<ImageView>(R.id.ivToolbarHeader), findViewById<TextView>(R.id.txtToolbarHeader))
    }

    private fun onClickListeners() {
        // Goes through onBackPressed rather than finish so isBackPressed is also set.
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.btnApply).setOnClickListener { makeJsonSetAddress() }
        findViewById<RelativeLayout>(R.id.relSearch).setOnClickListener {
            // Cleared again at the end of addressListFromPlace, once the search result has moved
            // the map.
            is_from_search = true
            intent = Intent(this@MapLocationAcitivity, SearchAddressActivity::class.java)
            startActivityForResult(intent, SEARCH_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setOnClickListener {
            findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.GONE
        }
    }

    private fun initializeFields() {
        findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setColorFilter(resources.getColor(R.color.secondary_text_color))
        loading = Dialog(this@MapLocationAcitivity)
        // setUpMap and the My Location handlers dereference this tracker with !!, so it has to
        // exist before setUpMap runs.
        gps = GPSTracker(this@MapLocationAcitivity)
        modelAddress = BaseModel()
    }

    /**
     * Function to asked user to turn loc on in settings, for get latitude and longitude
     */
    private fun enableGPSAlert() {
        // Builds a fresh tracker so canGetLocation reflects the current settings. Because the
        // dialog cannot be cancelled, the user must choose: Yes opens the system location settings
        // and sets is_from_system, No dismisses the dialog and sets up the map anyway.
        gps = GPSTracker(this@MapLocationAcitivity)
        if (!gps!!.canGetLocation()) {
            val builder = AlertDialog.Builder(this@MapLocationAcitivity)
            builder.setMessage("Your GPS seems to be disabled, please enable it.").setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->
                        is_from_system = true
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                        setUpMap()
                    }
            val alert = builder.create()
            alert.show()
            // The dialog's message view only exists once show() has built the dialog, so its font
            // is set after show.
            val messageText = alert.findViewById<TextView>(android.R.id.message)
            messageText.typeface = Global.getFontRegular()
        } else {
            setUpMap()
        }
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.btnApply).typeface = Global.getFontButton()
        findViewById<TextView>(R.id.txtSearchText).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtNoLocationAlertMsg).typeface = Global.getFontMedium()
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.getFontNavBar()
    }

    /**
     * Only requests the map when Play Services report SUCCESS. It picks the start point before the
     * map arrives, so onMapReady can centre on markerLocation.
     */
    private fun setUpMap() {

        try {
            val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(baseContext)
            // Any other status shows the Play Services error dialog with request code 10, and the
            // map is never requested.
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                val requestCode = 10
                val dialog = GooglePlayServicesUtil.getErrorDialog(status, this@MapLocationAcitivity, requestCode)
                dialog?.show()
            } else {
                supportmapfragment = supportFragmentManager.findFragmentById(R.id.map) as MySupportMapFragment?
                supportmapfragment?.getMapAsync(this)
                // A caller that sets isFromPermissionDenied to "yes" gets the no-location banner
                // and the default point, with no GPS read.
                if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {
                    findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    markerLocation = LatLng(defaultLatitude, defaultLongitude)
                    latitude = markerLocation?.latitude
                    longitude = markerLocation?.longitude
                } else {
                    // Both coordinates must be above zero. A fix of 0,0 or any point with a
                    // negative latitude or longitude falls back to the defaults.
                    if(gps!!.latitude > 0 && gps!!.longitude > 0) {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        latitude = markerLocation?.latitude
                        longitude = markerLocation?.longitude
                        // getCountryName returns an empty string when the geocoder fails or finds
                        // nothing, and that also fails the "Kuwait" check and resets the point to
                        // the defaults.
                        if (!getCountryName(this@MapLocationAcitivity, latitude ?: 0.0, longitude ?: 0.0).contains("Kuwait")) {
                            markerLocation = LatLng(defaultLatitude, defaultLongitude)
                            latitude = markerLocation?.latitude
                            longitude = markerLocation?.longitude
                        }
                    }else{
                        markerLocation = LatLng(defaultLatitude, defaultLongitude)
                        latitude = markerLocation?.latitude
                        longitude = markerLocation?.longitude
                    }
                }

                // If the map has already been delivered, the marker and the My Location handler
                // are refreshed here; otherwise onMapReady does this work.
                if (mapView != null) {
                    updateLocation()
                    mapView?.setOnMyLocationButtonClickListener {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        updateLocation()
                        false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks the platform Geocoder for at most one address. It returns that address's country name,
     * or "" on an empty list or IOException; a null country name becomes the text "null".
     */
    private fun getCountryName(context: Context, latitude: Double, longitude: Double): String {
        var addressString = ""
        // The country name is asked in English, whatever the app's language, for the "Kuwait" check.
        val geocoder = Geocoder(context, Locale.ENGLISH)
        var addresses: List<Address?>? = ArrayList()

        try {
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude, 1) as List<Address?>
            if (addresses.isNotEmpty()) {
                val obj = addresses[0]
                addressString = obj?.countryName.toString()
            }
        } catch (e: IOException) {
        }
        return addressString
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles three request codes: the search screen's place id, an OK from request 7000 that
     * closes this screen, and a model from request 8000 that is passed on to this screen's caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                strAddress = data?.getStringExtra("address") ?: ""

                val place_id = data?.getStringExtra("place_id") ?: ""

                isSearch = true

                // When NetworkUtil reports 0 the place lookup is skipped, so strAddress and
                // isSearch change but the map stays where it was.
                if (NetworkUtil.getConnectivityStatus(this@MapLocationAcitivity) == 0)
                    return

                // for retrieve address from search button
                makeJsonRetrieveAddress(place_id)
            }
        } else if (requestCode == 7000) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else if (requestCode == 8000) {
            // Forwards the model and shipping extras under result code 9000, not RESULT_OK, so the
            // caller has to check for 9000.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("model")) {
                val intent = Intent()
                intent.putExtra("model", data.getSerializableExtra("model"))
                intent.putExtra("shipping", data.getSerializableExtra("shipping"))
                setResult(9000, intent)
                finish()
            }
        }
    }

    /**
     * Runs only once the map is ready, the animation flag is off and isMapTouched is false. The
     * camera target, which is the centre of the view, then becomes the chosen point.
     */
    override fun onUpdateMapAfterUserInterection(isMapTouched: Boolean) {
        if (mapView != null && !boolAnimation_visible && !isMapTouched) {
            markerLocation = if (mapView?.cameraPosition != null) mapView?.cameraPosition?.target else null
            updateLocation()
        }
    }

    /**
     * Keeps a single marker: the map is cleared and one marker added at markerLocation. If
     * markerLocation is null, latitude and longitude become null and the marker is drawn at 0,0.
     */
    private fun updateLocation() {
        latitude = markerLocation?.latitude
        longitude = markerLocation?.longitude

        if (mapView != null) {
            mapView?.clear()

            if (mapView != null) {
                mapView?.addMarker(MarkerOptions().position(LatLng(latitude ?: 0.0, longitude ?: 0.0)))
            }
        }
    }

    /**
     * Stores the map, then centres it at zoom 12 on the point setUpMap chose. The My Location
     * layer is turned on only after the permission check, because enabling it without permission
     * throws a SecurityException.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap

        if (!from.equals("Edit", true))
            mapView?.setPadding(0, 0, 0, 10)

        if (markerLocation != null) {
            if (mapView != null)
                mapView?.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
            updateLocation()
        }

        // displaying current location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Global.requestLocationPermission(this@MapLocationAcitivity)
            return
        }
        mapView?.isMyLocationEnabled = true

        // on click current location button
        mapView?.setOnMyLocationButtonClickListener {
            // Returning false lets the default behaviour run as well, so the camera also moves to
            // the user's location after the marker is placed at the GPS fix.
            markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
            updateLocation()
            false
        }
    }

    /**
     * Checks the point, then asks the Geocoding API for the address at latitude,longitude in the
     * app's language.
     */
    private fun makeJsonSetAddress() {
        hideProgressDialog()

        // A missing fix, or a point at exactly 0,0, is replaced by defaultLatitude and
        // defaultLongitude before the reverse-geocode request.
        if (latitude == null && longitude == null) {
            latitude = defaultLatitude
            longitude = defaultLongitude
        } else if (latitude == 0.0 && longitude == 0.0) {
            latitude = defaultLatitude
            longitude = defaultLongitude
        }
        // markerLocation is rebuilt from the checked values so that strLocation, built later in
        // preparingList, matches the point that was sent.
        markerLocation = LatLng(latitude!!, longitude!!)


        // The host can be replaced through the maps.base.url system property; otherwise the public
        // Google Maps host is used.
        val url = System.getProperty("maps.base.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?" +
                "&latlng=$latitude,$longitude" +
                "&language=${Global.getLanguage(this)}" +
                "&key=${resources.getString(R.string.google_map_key_live)}"

        // A successful reply goes to preparingList. A network or parse error only hides the
        // progress dialog, so nothing is shown to the user.
        val jsObjRequest = object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { response ->
            preparingList(response)
        }, Response.ErrorListener {
            // hide the progress dialog
            hideProgressDialog()
        }) {

        }

        // Both Maps requests use the same queue tag, tag_json_obj.
        AppController.instance.addToRequestQueue(jsObjRequest, tag_json_obj)
    }

    /**
     * Function to prepare list
     */
    private fun preparingList(jsonObj: JSONObject) {
        // Walks every result, every address component and every type. A later match overwrites an
        // earlier one: if two results both have a locality, area ends up with the second one's
        // short name.
        try {
            val resultArray = jsonObj.getJSONArray("results")

            // A fresh model on each Apply, so fields from an earlier lookup do not carry over.
            modelAddress = BaseModel()

            modelAddress?.latitude = latitude.toString()
            modelAddress?.longitude = longitude.toString()

            if (resultArray.length() > 0) {
                var i = 0
                while (i < resultArray.length()) {
                    val addressObject = resultArray.getJSONObject(i)
                    val addressArray = addressObject.getJSONArray("address_components")

                    if (addressArray.length() > 0) {
                        var j = 0
                        while (j < addressArray.length()) {
                            val innerObject = addressArray.getJSONObject(j)
                            val addressInnerArray = innerObject.getJSONArray("types")

                            if (addressInnerArray.length() > 0) {
                                var k = 0
                                while (k < addressInnerArray.length()) {

                                    // Governorate comes from the short name of the
                                    // administrative_area_level_1 component.
                                    if (addressInnerArray.getString(k) == "administrative_area_level_1" &&
                                            (innerObject.has("short_name") && (innerObject.getString("short_name") != "" || innerObject.getString("short_name") != null))) {
                                        modelAddress?.governorate = innerObject.getString("short_name")
                                    }

                                    // Premise, airport and park components fill building from
                                    // short_name. The check further down fills apartment from
                                    // long_name for these types and also for subpremise and
                                    // point_of_interest.
                                    if ((addressInnerArray.getString(k) == "premise" || addressInnerArray.getString(k) == "airport" || addressInnerArray.getString(k) == "park") &&
                                                    (innerObject.has("short_name") && (innerObject.getString("short_name") != "" || innerObject.getString("short_name") != null))) {
                                            modelAddress?.building = innerObject.getString("short_name")
                                    }

                                    // Area comes from locality or sublocality, street from route
                                    // or sublocality_level_2, and block_no from neighborhood; each
                                    // uses the short name.
                                    if ((addressInnerArray.getString(k) == "locality" || addressInnerArray.getString(k) == "sublocality")
                                            && (innerObject.has("short_name")
                                                    && (innerObject.getString("short_name") != "" || innerObject.getString("short_name") != null))) {
                                        modelAddress?.area = innerObject.getString("short_name")
                                    }
                                    if ((addressInnerArray.getString(k) == "route"
                                                    || addressInnerArray.getString(k) == "sublocality_level_2") && (innerObject.has("short_name") && (innerObject.getString("short_name") != "" || innerObject.getString("short_name") != null))){
                                        modelAddress?.street = innerObject.getString("short_name")
                                    }
                                    if (addressInnerArray.getString(k) == "neighborhood"
                                            && (innerObject.has("short_name") && (innerObject.getString("short_name") != "" || innerObject.getString("short_name") != null))) {
                                        modelAddress?.block_no = innerObject.getString("short_name")
                                    }
                                    if ((addressInnerArray.getString(k) == "premise" || addressInnerArray.getString(k) == "subpremise" || addressInnerArray.getString(k) == "point_of_interest" || addressInnerArray.getString(k) == "airport" || addressInnerArray.getString(k) == "park") &&
                                            (innerObject.has("long_name") && (innerObject.getString("long_name") != "") || innerObject.getString("long_name") != null)) {

                                        modelAddress?.apartment =innerObject.getString("long_name")
                                    }
                                    // strCountry takes the component's long name in every branch,
                                    // and the same value goes into the model and into the "not
                                    // available" message.
                                    if (addressInnerArray.getString(k) == "country") {
                                        if ((innerObject.has("long_name") && (innerObject.getString("long_name") != "") || innerObject.getString("long_name") != null)) {
                                            if(innerObject.getString("long_name").equals("kuwait", true) || innerObject.getString("long_name").equals("\u00d8\u00a7\u00d9\u201e\u00d9\u0192\u00d9\u02c6\u00d9\u0160\u00d8\u00aa", true)){
                                                strCountry = innerObject.getString("long_name")

                                            }else{
                                                strCountry = innerObject.getString("long_name")

                                            }
                                            modelAddress?.country = strCountry
                                        }
                                        if ((innerObject.has("short_name") && (innerObject.getString("short_name") != "") || innerObject.getString("short_name") != null)) {
                                            strCountryCode = innerObject.getString("short_name")
                                            modelAddress?.countryCode = innerObject.getString("short_name")

                                            // A KW code, ignoring case, enables setAddress and
                                            // clears isSearch. isAvaialable is not reset before
                                            // the loop, so a reply with no country component keeps
                                            // the value from the previous lookup.
                                            if (innerObject.getString("short_name").equals("KW", true)) {
                                                isAvaialable = true
                                                if (isSearch)
                                                    isSearch = false
                                            } else {
                                                isAvaialable = false
                                            }
                                        }
                                    }
                                    if (addressInnerArray.getString(k) == "postal_code" && (innerObject.has("long_name") && (innerObject.getString("long_name") != "") || innerObject.getString("long_name") != null)) {
                                        modelAddress?.postalcode = innerObject.getString("long_name")
                                    }

                                    k++
                                }
                            }
                            j++
                        }
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            // A JSON error stops the walk, but fields already set stay in the model, and the
            // availability check below still runs.
            e.printStackTrace()
        }

        // Example: a marker at 12.5,45.25 gives strLocation "12.5,45.25".
        strLocation = "${markerLocation?.latitude},${markerLocation?.longitude}"

        if (!isAvaialable){
            // strCountry can be empty if no country component was read, and then the message ends
            // with a space.
            val message = "${resources.getString(R.string.miniso_not_available)} $strCountry"
            Global.showSnackBar(this, message, findViewById<RelativeLayout>(R.id.relMain))
        }
        else
            setAddress()
    }

    /**
     * The intent only carries the address_model extra back to the caller through setResult;
     * AddAddressActivity is not started. The activity then finishes.
     */
    private fun setAddress() {
        showProgressDialog("")

        val intent = Intent(this@MapLocationAcitivity, AddAddressActivity::class.java)
        intent.putExtra("address_model", modelAddress)
        setResult(MAP_REQUEST_CODE, intent)
        finish()
    }

    /**
     * Looks up the place id chosen on the search screen through the Places Details API. Errors are
     * ignored, so the map stays where it was.
     */
    private fun makeJsonRetrieveAddress(place: String) {
        val url = System.getProperty("maps.base.url", "https://maps.googleapis.com") + "/maps/api/place/details/json?placeid=$place&" +
                "key=${resources.getString(R.string.google_map_key_live)}"

        val jsObjRequest = object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { response ->
            addressListFromPlace(response)
        }, Response.ErrorListener {
        }) {

        }

        AppController.instance.addToRequestQueue(jsObjRequest, tag_json_obj)
    }

    /**
     * Function to read the place location and move the map to it
     */
    private fun addressListFromPlace(jsonObj: JSONObject) {
        try {
            val resultObject = jsonObj.getJSONObject("result")
            val geometryObject = resultObject.getJSONObject("geometry")
            val resultLocationObject = geometryObject.getJSONObject("location")

            latitude = resultLocationObject.getDouble("lat")
            longitude = resultLocationObject.getDouble("lng")

            markerLocation = LatLng(latitude!!, longitude!!)

        } catch (e: Exception) {
        }

        // Re-syncs from markerLocation so the coordinates match whichever point is shown, whether
        // it came from the reply or from before.
        latitude = markerLocation?.latitude
        longitude = markerLocation?.longitude
        var update: CameraUpdate? = null

        if (mapView != null) {
            mapView?.clear()

            if (markerLocation != null) {
                // Moves the camera at the same zoom as onMapReady, then updateLocation puts the
                // single marker at the new point.
                update = CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM)
                if (update != null)
                    if (mapView != null)
                        mapView?.moveCamera(update)
            }

            updateLocation()
        }

        is_from_search = false
    }

    override fun onBackPressed() {
        // Set before super finishes the activity, so the flag is in place for any code that runs
        // while the screen closes.
        isBackPressed = true
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        from.equals("Edit", true)
    }
}
