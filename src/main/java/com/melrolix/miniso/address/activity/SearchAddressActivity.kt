/*
 * Offers place suggestions for typed text and returns the chosen one to the caller. Each text
 * change builds a Places autocomplete URL from the encoded input, a stored store-code value and
 * the resource key, then queues a Volley request and cancels the previous one. A successful
 * response is parsed into BaseModel items that back a PlacesAdapter. Tapping an item returns its
 * address and place id with RESULT_OK and finishes; an error clears the list and shows a snackbar.
 */
package com.melrolix.miniso.address.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.melrolix.miniso.R
import com.melrolix.miniso.address.adapter.PlacesAdapter
import com.melrolix.miniso.address.model.BaseModel
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_search_address.*

import org.json.JSONObject

class SearchAddressActivity : BaseActivity() {
    /**
     * Replaced on each response; the item click listener reads it by position, so it must match
     * the adapter currently shown.
     */
    private var arrLstPlaces: ArrayList<BaseModel>? = null
    private var adapter: PlacesAdapter? = null

    private val tag_json_obj = "jobj_req"
    /**
     * Kept so the next keystroke can cancel the request still in flight.
     */
    private var lastRequest: JsonObjectRequest? = null
    private var appController: AppController? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeFields() {
        edtSearch.requestFocus()
        edtSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every change sends a new request and cancels the one before it, so only the
            // response for the latest text replaces the list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                makeJsonSearchAddress(s.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun setFonts() {
        txtCancel.typeface = Global.fontButton
        edtSearch.typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        txtCancel.setOnClickListener { v: View? -> onBackPressed() }
    }

    /**
     * Method to request place autocomplete predictions for the typed text.
     */
    private fun makeJsonSearchAddress(place: String) {
        // Forming the elements of the url required to sent to that google server.
        val query: String
        var parameters = "key=" + resources.getString(R.string.google_map_key_live)
        // If encoding fails, query is empty, so the parameters begin with "&".
        query = try {
            "input=" + URLEncoder.encode(place, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
        // The order is input, the stored store-code value as saved, sensor=false, then the key;
        // typing "cairo" gives "input=cairo&", then the stored value, then "&sensor=false&key=..."
        parameters =
            "$query&${Global.getStringFromSharedPref(this, Constants.PREFS_STORE_CODE)}&sensor=false&$parameters"
        // The host can be overridden with the maps.base.url system property; otherwise it is
        // maps.googleapis.com.
        val url = System.getProperty("maps.base.url", "https://maps.googleapis.com") + "/maps/api/place/autocomplete/json?$parameters"
        val jsonObjReq: JsonObjectRequest =
            object : JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response -> preparingList(response) },
                Response.ErrorListener {
                    // Removing the adapter empties the list, so suggestions for older text are not
                    // left on screen.
                    listView.adapter = null
                    Global.showSnackBar(this@SearchAddressActivity, resources.getString(R.string.error), listView)
                }) {

            }

        // Adding request to request queue
        lastRequest?.cancel()
        lastRequest = jsonObjReq
        AppController.instance.addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    /**
     * Method to preparing the json response into list.
     * [JSONObject] jsonObj
     */
    private fun preparingList(jsonObj: JSONObject) {
        // Each prediction gets its address from structured_formatting.secondary_text (or "" when
        // that is absent), its place_id, and a name from the first term. A parse error stops the
        // loop, but the items built so far are kept and still shown.
        try {
            arrLstPlaces = ArrayList()
            val predictionsJsonArray = jsonObj.getJSONArray("predictions")
            for (i in 0 until predictionsJsonArray.length()) {
                val predictedPlaces = predictionsJsonArray.getJSONObject(i)
                val basemodel = BaseModel()
                if (predictedPlaces.has("structured_formatting")) basemodel.address = predictedPlaces.getJSONObject("structured_formatting").getString("secondary_text") else basemodel.address =
                    ""
                basemodel.placeID = predictedPlaces.getString("place_id")
                val termsJsonArray = predictedPlaces.getJSONArray("terms")
                if (termsJsonArray.length() > 0) {
                    for (j in 0 until termsJsonArray.length()) {
                        basemodel.name = termsJsonArray.getJSONObject(0).getString("value")
                    }
                }
                arrLstPlaces?.add(basemodel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // A new adapter is built for each response, so the list shows only the latest
            // predictions.
            adapter = if (arrLstPlaces == null) null else PlacesAdapter(this, arrLstPlaces!!)
            listView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The listener is set again with each response; it hides the keyboard, then returns the
        // tapped item's address and place_id.
        listView.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            view?.let {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            val basemodel = arrLstPlaces?.get(i)
            val intent = Intent()
            intent.putExtra("address", basemodel?.address)
            intent.putExtra("place_id", basemodel?.placeID)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests a garbage collection on every device model except the one matched here.
        if (Build.MODEL == "A0001") {
        } else {
            Runtime.getRuntime().gc()
        }
    }
}
