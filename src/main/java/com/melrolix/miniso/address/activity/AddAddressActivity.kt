/*
 * Lets the user enter a new delivery address or update an existing one, then sends it to the
 * backend. onCreate fills the form, from shared preferences or, in edit mode, from a serialized
 * AddressListingDataModel, and then fetches the region tree into arryavailable_regions. The
 * governorate, area and block pickers and the map-based name matching all read that tree. Picker
 * and map screens report back through onActivityResult, which writes names into the views and IDs
 * into the str…ID fields and clears the selections that depend on them. The submit button runs
 * validation, which calls addAddress or editAddress; a successful response finishes the activity
 * with result code 110.
 */
package com.melrolix.miniso.address.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.melrolix.miniso.R
import com.melrolix.miniso.address.model.AddAddressRequestModel
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.address.model.BaseModel
import com.melrolix.miniso.countrylist.activity.SelectCountryActivity
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.Global.fontButton
import com.melrolix.miniso.helper.Global.fontNavBar
import com.melrolix.miniso.helper.Global.fontRegular
import com.melrolix.miniso.helper.Global.fontSemiBold
import com.melrolix.miniso.helper.Global.hideKeyboard
import com.melrolix.miniso.helper.Global.setBackArrowColor
import com.melrolix.miniso.helper.Global.showAlert
import com.melrolix.miniso.helper.Global.showSnackBar
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class AddAddressActivity : BaseActivity(){
    /**
     * Holds only the most recently started request, since countryList, addAddress and editAddress
     * each overwrite it. onDestroy can therefore dispose only the latest one.
     */
    private var disposable: Disposable? = null

    /**
     * Either "Home" or "Office": it is set to "Home" in initializeFields and changed by the two
     * radio rows, and it is sent as the address type in both add and edit requests.
     */
    private var strAddressType : String? = null
    /**
     * Set to "1" or "0" from the default checkbox at the start of validation. The same value is
     * passed twice into AddAddressRequestModel.
     */
    private var strDefault : String? = null
    /**
     * True only when the launching intent carries isFromEditAddress equal to "yes". It makes
     * validation call editAddress instead of addAddress.
     */
    private var isEditAddress = false
    private var isSelected = false
    /**
     * Assigned only in edit mode and read only when isEditAddress is true, so add mode never
     * touches this lateinit field.
     */
    private lateinit var addressData : AddressListingDataModel

    /**
     * Block text sent to the server. Pickers and map matching update it, but addAddress and
     * editAddress overwrite it from edtBlock just before building the request, so whatever is
     * typed in edtBlock is what gets sent.
     */
    private var strBlockName = ""


    /**
     * Starts as an empty list and is replaced by the first element's available_regions when
     * countryList succeeds. It is serialized into every picker intent and searched by
     * matchGovernorate, so until the response arrives the pickers receive an empty list.
     */
    var arryavailable_regions : ArrayList<AvailableRegionListModel>? = null
    /**
     * Filled from the cityList extra that the governorate picker returns.
     */
    private var arryCity : ArrayList<AvailableCityListModel?>? = null

    /**
     * An empty string means no governorate is chosen. The area and block click handlers test
     * isNotEmpty on this and strAreaID before they open a picker.
     */
    private var strGovernorateID = ""
    private var strAreaID = ""
    private var strBlockID = ""

    /**
     * initializeFields must run before onClickListeners, because it sets the default address type
     * and edit-mode IDs that the listeners and validation read. It also starts the region request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()

    }

    private fun initializeToolbar() {
        val txtToolbarHeader   = findViewById<TextView>(R.id.txtToolbarHeader)
        txtToolbarHeader.text = resources.getString(R.string.add_address_label)

        setBackArrowColor(this,findViewById(R.id.ivArrow),findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader),findViewById(R.id.txtToolbarHeader))


    }

    /**
     * Selects the Home radio and prefills the names from shared preferences. In edit mode these
     * values are then overwritten with the address being edited.
     */
    private fun initializeFields() {
        strAddressType = "Home"
        findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_radio_selected))
        findViewById<EditText>(R.id.edtFname).setText(Global.getStringFromSharedPref(this,Constants.PREFS_USER_FIRST_NAME))
        findViewById<EditText>(R.id.edtLastname).setText(Global.getStringFromSharedPref(this,Constants.PREFS_USER_LAST_NAME))

        arryavailable_regions  = ArrayList()

        // Edit mode needs both the key and the exact value "yes"; any other value leaves the
        // screen in add mode.
        if(intent.hasExtra("isFromEditAddress") && intent.getStringExtra("isFromEditAddress")=="yes"){
            findViewById<TextView>(R.id.txtAddAddressButton).text = resources.getString(R.string.update_Address)
            findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.update_Address)
            isEditAddress = true
            // The caller must supply editAddressData as an AddressListingDataModel; the cast to a
            // non-null type fails if the extra is absent.
            addressData = intent.getSerializableExtra("editAddressData") as AddressListingDataModel
            findViewById<EditText>(R.id.edtFname).setText(addressData.firstname)
            findViewById<EditText>(R.id.edtLastname).setText(addressData.lastname)
            findViewById<EditText>(R.id.edtContactNumber).setText(addressData.telephone)
            findViewById<TextView>(R.id.txtGovernorate).text = addressData.region
            findViewById<TextView>(R.id.txtArea).text = addressData.city
            findViewById<TextView>(R.id.txtBlock).text = addressData.block
            // The block goes into both the picker text and the editable field, because submission
            // reads edtBlock.
            findViewById<EditText>(R.id.edtBlock).setText(addressData.block)
            findViewById<TextView>(R.id.txtPhoneCode).text = addressData.phone_code
            findViewById<EditText>(R.id.edtBuilding).setText(addressData.building_number)
            findViewById<EditText>(R.id.edtFloor).setText(addressData.floor_number)
            findViewById<EditText>(R.id.edtFlat).setText(addressData.apartment_number)
            findViewById<EditText>(R.id.edtComment).setText(addressData.notes)
            // The governorate and area IDs are restored so that the area and block pickers open
            // without a new governorate selection. Null IDs become empty strings, which blocks
            // those pickers.
            strGovernorateID = addressData.region_id?:""
            strAreaID = addressData.city_id ?: ""
            strBlockName = addressData.block ?: ""
            findViewById<EditText>(R.id.edtStreet).setText(addressData.street)
            // Shows the manual fields at once. In add mode they appear only after the
            // enter-address button or a map result.
            findViewById<LinearLayout>(R.id.linAddressFields).visibility = View.VISIBLE
        }

        // Runs in both modes, so the region tree is always loaded for the pickers and for map
        // matching.
        countryList()




    }

    /**
     * Applies only typefaces taken from Global. It has no effect on data or state.
     */
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = fontNavBar
        findViewById<TextView>(R.id.txtAddressType).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtRadioHome).typeface = fontRegular
        findViewById<TextView>(R.id.txtRadioWork).typeface = fontRegular
        findViewById<TextView>(R.id.txtFNameLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtFname).typeface = fontRegular
        findViewById<TextView>(R.id.txtStreetLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtStreet).typeface = fontRegular
        findViewById<EditText>(R.id.edtBlock).typeface = fontRegular
        findViewById<TextView>(R.id.txtLastNameLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtLastname).typeface = fontRegular
        findViewById<TextView>(R.id.txtContactLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtContactNumber).typeface = fontRegular
        findViewById<TextView>(R.id.txtPhoneCodeLabel).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtPhoneCode).typeface = fontRegular
        findViewById<TextView>(R.id.txtAddressNote).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtEnterAddressButton).typeface = fontButton
        findViewById<TextView>(R.id.txtAddAddressButton).typeface = fontButton
        findViewById<TextView>(R.id.txtLocationButton).typeface = fontButton
        findViewById<TextView>(R.id.txtGovernorateLabel).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtGovernorate).typeface = fontRegular
        findViewById<TextView>(R.id.txtAreaLabel).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtArea).typeface = fontRegular
        findViewById<TextView>(R.id.txtBlockLabel).typeface = fontSemiBold
        findViewById<TextView>(R.id.txtBlock).typeface = fontRegular
        findViewById<TextView>(R.id.txtBuildingLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtBuilding).typeface = fontRegular
        findViewById<TextView>(R.id.txtFloorLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtFloor).typeface = fontRegular
        findViewById<TextView>(R.id.txtApartmentLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtFlat).typeface = fontRegular
        findViewById<TextView>(R.id.txtCommentLabel).typeface = fontSemiBold
        findViewById<EditText>(R.id.edtComment).typeface = fontRegular
        findViewById<CheckBox>(R.id.checkDefault).typeface = fontSemiBold
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.txtLocationButton).setOnClickListener {
            // Permission is requested only when fine and coarse location are both denied. If
            // either is granted, the map opens straight away.
            if (ActivityCompat.checkSelfPermission(
                    this@AddAddressActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    this@AddAddressActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
                }
            }else{
                // The map result comes back in onActivityResult under MAP_REQUEST_CODE (201).
                startActivityForResult(Intent(this@AddAddressActivity, MapLocationAcitivity::class.java),MAP_REQUEST_CODE)
            }
        }

        // Manual entry: hides the keyboard and reveals the address fields without opening the map.
        findViewById<TextView>(R.id.txtEnterAddressButton).setOnClickListener {
            hideKeyboard(this@AddAddressActivity)
            findViewById<LinearLayout>(R.id.linAddressFields).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.txtAddAddressButton).setOnClickListener {
            validation()
        }
        findViewById<TextView>(R.id.txtGovernorate).setOnClickListener {
            setGovernorate()
        }
        findViewById<TextView>(R.id.txtArea).setOnClickListener {
            // The area picker needs a governorate ID, because it filters the region tree by
            // strgovId.
            if (strGovernorateID.isNotEmpty()) {
                setArea()
            }else{
                val strMessage = resources.getString(R.string.please_select_governorate)
                showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
            }
        }
        findViewById<TextView>(R.id.txtPhoneCode).setOnClickListener {
            // Passes the current code text as selectedCountry. The reply is accepted only with
            // request code 202 and result code 222.
            startActivityForResult(Intent(this, SelectCountryActivity::class.java).putExtra("selectedCountry", findViewById<TextView>(R.id.txtPhoneCode).text.toString()), requestPhoneCode)
        }
        findViewById<TextView>(R.id.txtBlock).setOnClickListener {
            // The block picker needs both the governorate ID and the area ID, since it looks up
            // blocks under that pair.
            if (strAreaID.isNotEmpty() && strGovernorateID.isNotEmpty()) {
                setBlock()
            }else{
                val strMessage = resources.getString(R.string.please_select_area)
                showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
            }
        }

        // The two rows act as a hand-made radio group: each click sets strAddressType and swaps
        // the selected and unselected icons on both images.
        findViewById<RelativeLayout>(R.id.relHome).setOnClickListener {
            strAddressType = "Home"
            findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_radio_selected))
            findViewById<ImageView>(R.id.ivWork).setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_radio_unselected))
        }
        findViewById<RelativeLayout>(R.id.relWork).setOnClickListener {
            strAddressType = "Office"
            findViewById<ImageView>(R.id.ivWork).setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_radio_selected))
            findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.ic_radio_unselected))
        }
    }

    /**
     * Request code 102. onActivityResult also requires result code 102 before it reads the reply.
     */
    private fun setGovernorate(){
        val intent = Intent(this, GovernorateListActivity::class.java)
        intent.putExtra("countryListData", arryavailable_regions as Serializable)
        startActivityForResult(intent, 102)

    }

    /**
     * Request code 103. It sends the governorate ID with the full region tree so the picker can
     * list only that governorate's areas.
     */
    private fun setArea(){
        val intent = Intent(this, AreaListActivity::class.java)
        intent.putExtra("strgovId", strGovernorateID)
        intent.putExtra("countryListData", arryavailable_regions as Serializable)
        startActivityForResult(intent, 103)

    }

    /**
     * Request code 104. It sends both parent IDs with the region tree.
     */
    private fun setBlock(){
        val intent = Intent(this, BlockListActivity::class.java)
        intent.putExtra("strgovId", strGovernorateID)
        intent.putExtra("strareaId", strAreaID)
        intent.putExtra("countryListData", arryavailable_regions as Serializable)
        startActivityForResult(intent, 104)

    }

    /*
 * Field Validation
 * */
    private fun validation() {
        // strDefault is computed before any check, so it is set even when validation fails. The
        // checks run in order, and the first one that fails shows its message and stops; for
        // example, a 7-digit phone passes the empty check but fails the length-below-8 check.
        strDefault = if(findViewById<CheckBox>(R.id.checkDefault).isChecked){
            "1"
        }else{
            "0"
        }
        // The name checks do not trim, so a name made only of spaces passes. The block and
        // building checks do trim.
        if(findViewById<EditText>(R.id.edtFname).text.toString().length==0){
            val strMessage = resources.getString(R.string.error_first_name)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<EditText>(R.id.edtLastname).text.toString().length==0){
            val strMessage = resources.getString(R.string.error_last_name)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<TextView>(R.id.txtPhoneCode).text.toString().length==0){
            val strMessage = resources.getString(R.string.select_phone_code)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<EditText>(R.id.edtContactNumber).text.isNullOrEmpty()){
            val strMessage = resources.getString(R.string.empty_phone)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<EditText>(R.id.edtContactNumber).text.toString().length<8){
            val strMessage = resources.getString(R.string.error_valid_phone)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<TextView>(R.id.txtGovernorate).text.toString().length<=0){
            val strMessage = resources.getString(R.string.please_select_governorate)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<TextView>(R.id.txtArea).text.toString().length<=0){
            val strMessage = resources.getString(R.string.please_select_area)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))}
        else if(findViewById<EditText>(R.id.edtBlock).text.toString().trim().isEmpty()){
            val strMessage = resources.getString(R.string.empty_block)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<EditText>(R.id.edtStreet).text.toString().length<=0){
            val strMessage = resources.getString(R.string.empty_street)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }else if(findViewById<EditText>(R.id.edtBuilding).text.toString().trim().isEmpty()){
            val strMessage = resources.getString(R.string.empty_building)
            showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
        }
        else{

            // In edit mode a null address_id becomes an empty string, which then forms the path
            // segment in editAddress.
            if(!isEditAddress)
               addAddress()
            else
                editAddress(addressData.address_id ?: "")
        }
    }

    /**
     * Result code returned to the caller after a successful add or edit. The result intent carries
     * no extras.
     */
    private val ADD_ADDRESS_RESULT = 110

    /**
     * When connectivity status is 0, the method returns without a request or any message, and the
     * form stays as it is.
     */
    private fun addAddress() {
        // Reads the typed block so it overrides any name set by a picker or by map matching.
        strBlockName = findViewById<EditText>(R.id.edtBlock).text.toString()
        if (NetworkUtil.getConnectivityStatus(this) != 0) {

            showProgressDialog("")

            // Arguments are positional. Empty strings fill the slots this form does not collect,
            // and the country slot is the fixed literal "KW". strDefault fills two consecutive
            // slots.
            val addAddressRequest = AddAddressRequestModel(
                Global.getUserID(this),"",findViewById<EditText>(R.id.edtFname).text.toString(),
                findViewById<EditText>(R.id.edtLastname).text.toString(),"KW",strGovernorateID,findViewById<TextView>(R.id.txtGovernorate).text.toString(),
                findViewById<TextView>(R.id.txtArea).text.toString(),
                findViewById<EditText>(R.id.edtStreet).text.toString(),"","",
                findViewById<EditText>(R.id.edtContactNumber).text.toString(),"",findViewById<EditText>(R.id.edtFloor).text.toString(),
                findViewById<EditText>(R.id.edtFlat).text.toString(),findViewById<EditText>(R.id.edtBuilding).text.toString(),
                strBlockName,
                strDefault ?: "",strDefault ?: "",
                findViewById<EditText>(R.id.edtComment).text.toString(),strAddressType ?: "",
                findViewById<TextView>(R.id.txtPhoneCode).text.toString()
            )
            // Runs the request on the io scheduler and delivers the result on the main thread, so
            // the callbacks can touch views.
            disposable = Global.getApiService().addAddressApi("customer/address?lang="+Global.getLanguage(this),addAddressRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.size > 0) {
                        hideProgressDialog()
                        // Success requires the first element to have status 200 and non-null data.
                        // Any other first element shows that element's message, or an empty
                        // snackbar when the message is null.
                        if(result[0].status!=null && result[0].status==200 && result[0].data!=null){
                            val output = Intent()
                            setResult(ADD_ADDRESS_RESULT, output)
                            finish()
                        }else{
                            showSnackBar(this,
                                result[0].message?:"",
                                findViewById(R.id.linMainHolder))
                        }
                    }else{
                        // An empty response list is treated as a failure and shows the generic
                        // error string.
                        hideProgressDialog()
                        val strMessage = resources.getString(R.string.error)
                        showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                    }
                }, { error ->
                    hideProgressDialog()
                    // Any stream error, network or parsing, hides the progress dialog and shows
                    // the same generic error.
                    val strMessage = resources.getString(R.string.error)
                    showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                })
        }
    }

    /**
     * Mirrors addAddress but uses the edit endpoint with the address ID in the path. The !! on
     * strDefault and strAddressType holds because validation sets strDefault just before this
     * call, and initializeFields sets the type.
     */
    private fun editAddress(strAddressID : String) {

        strBlockName = findViewById<EditText>(R.id.edtBlock).text.toString()
        if (NetworkUtil.getConnectivityStatus(this) != 0) {

            showProgressDialog("")

            val addAddressRequest = AddAddressRequestModel(
                Global.getUserID(this),"",findViewById<EditText>(R.id.edtFname).text.toString(),
                findViewById<EditText>(R.id.edtLastname).text.toString(),"KW",strGovernorateID,findViewById<TextView>(R.id.txtGovernorate).text.toString(),
                findViewById<TextView>(R.id.txtArea).text.toString(),
                findViewById<EditText>(R.id.edtStreet).text.toString(),"","",
                findViewById<EditText>(R.id.edtContactNumber).text.toString(),"",findViewById<EditText>(R.id.edtFloor).text.toString(),
                findViewById<EditText>(R.id.edtFlat).text.toString(),findViewById<EditText>(R.id.edtBuilding).text.toString(),
                strBlockName,
                strDefault!!,strDefault!!,
                findViewById<EditText>(R.id.edtComment).text.toString(),strAddressType!!,findViewById<TextView>(R.id.txtPhoneCode).text.toString()
            )
            // Example: address ID "15" with language "en" gives the path
            // customer/address/15?lang=en.
            disposable = Global.getApiService().editAddress("customer/address/$strAddressID?lang="+Global.getLanguage(this),addAddressRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.size > 0) {
                        hideProgressDialog()
                        if(result[0].status!=null && result[0].status==200 && result[0].data!=null){
                            val output = Intent()
                            setResult(ADD_ADDRESS_RESULT, output)
                            finish()
                        }else{
                            showSnackBar(this,
                                result[0].message?:"",
                                findViewById(R.id.linMainHolder))
                        }
                    }else{
                        hideProgressDialog()
                        val strMessage = resources.getString(R.string.error)
                        showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                    }
                }, { error ->
                    hideProgressDialog()
                    val strMessage = resources.getString(R.string.error)
                    showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                })
        }
    }

    /*
    *Country List Request
    * */
    private fun countryList() {
        // When offline, no request is made and arryavailable_regions stays the empty list from
        // initializeFields, so the pickers are empty and matchGovernorate matches nothing.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            disposable = Global.getApiService().countryList("directory/countries?lang="+Global.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.size > 0) {
                        hideProgressDialog()
                        // Only the first country in the response supplies regions; any other
                        // elements are ignored.
                        arryavailable_regions = result[0].available_regions
                    }else{
                        hideProgressDialog()
                        val strMessage = resources.getString(R.string.error)
                        showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                    }
                }, { error ->
                    hideProgressDialog()
                    val strMessage = resources.getString(R.string.error)
                    showSnackBar(this,strMessage,findViewById(R.id.linMainHolder))
                })
        }
    }

   /**
    * Request code that ties the location permission prompt to its result in
    * onRequestPermissionsResult.
    */
   private val LOCATION_REQUEST_CODE = 1

    private fun requestPermission(permisionType: String, requestCode: Int) {
        return ActivityCompat.requestPermissions(this, arrayOf(permisionType), requestCode)
    }

    /**
     * A grant opens the map screen. A denial for which shouldShowRequestPermissionRationale is
     * false, which Android reports after the user picks "don't ask again", shows an alert that
     * leads to app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Only the first result is read, because each request made here asks for a single
            // permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, MapLocationAcitivity::class.java),MAP_REQUEST_CODE)
            } else {
                if (permissions.isNotEmpty()) {
                    // Check if user ever denies the permission
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showLocationPermissionAlert()
                    } else {
                        // User clicks on deny button
                        if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code for the map screen, shared by the location click handler and the permission
     * callback.
     */
    internal val MAP_REQUEST_CODE = 201
    /**
     * The last address returned by the map screen; it is kept so its fields can fill the form.
     */
    private var modelAddress: BaseModel? = null
    /**
     * The request and result codes for the phone code picker differ, and onActivityResult checks
     * both.
     */
    private val requestPhoneCode = 202
    private val resultPhoneCode = 222

    /**
     * A null data intent is ignored, so a picker that closes without returning an intent changes
     * nothing. Each picker branch accepts a reply only when the result code equals its request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null){

            // The map branch does not check resultCode. Any reply whose data contains
            // address_model is applied.
            if (requestCode == MAP_REQUEST_CODE ) {
                if (data.hasExtra("address_model")) {
                    findViewById<LinearLayout>(R.id.linAddressFields).visibility = View.VISIBLE
                    // The map screen must place a BaseModel under address_model. A value of
                    // another type makes this cast fail.
                    modelAddress = data.getSerializableExtra("address_model") as BaseModel
                    findViewById<EditText>(R.id.edtFloor).setText(modelAddress!!.floor)
                    findViewById<EditText>(R.id.edtBuilding).setText(modelAddress!!.building)
                    findViewById<EditText>(R.id.edtStreet).setText(modelAddress!!.street)
                    // A matched block fills txtBlock, strBlockID and edtBlock, which
                    // addAddress/editAddress send.
                    matchGovernorate(modelAddress!!.governorate,modelAddress!!.area,modelAddress!!.block_no)
                }
            }else if(requestCode == 102 && resultCode==102)
            {
                // A new governorate clears the area and block text and their IDs. This stops an
                // area or block from an earlier governorate being paired with the new one.
                if(data.hasExtra("strGovernorateName") && data.getStringExtra("strGovernorateName") != null){
                    findViewById<TextView>(R.id.txtGovernorate).text = data.getStringExtra("strGovernorateName")
                    findViewById<TextView>(R.id.txtArea).text = ""
                    findViewById<TextView>(R.id.txtBlock).text = ""
                    strAreaID = ""
                    strBlockID = ""
                    strBlockName = ""
                }
                if(data.hasExtra("strGovernorateID") && data.getStringExtra("strGovernorateID") != null)
                {
                    // The ID is read separately from the name, so a reply without strGovernorateID
                    // keeps the previous ID.
                    strGovernorateID = data.getStringExtra("strGovernorateID") as String

                }
                if(data.hasExtra("cityList") && data.getSerializableExtra("cityList") != null)
                {
                    // The cast is unchecked: the element type is not verified at runtime.
                    arryCity =  data.getSerializableExtra("cityList") as ArrayList<AvailableCityListModel?>

                }
            }else if(requestCode == 103 && resultCode==103){
                // A new area clears the block text, edtBlock, the block ID and strBlockName, so
                // the block must be entered again.
                if(data.hasExtra("strAreaName") && data.getStringExtra("strAreaName") != null){
                    findViewById<TextView>(R.id.txtArea).text = data.getStringExtra("strAreaName")
                    findViewById<TextView>(R.id.txtBlock).text = ""
                    findViewById<EditText>(R.id.edtBlock).setText("")
                    strBlockID = ""
                    strBlockName = ""
                }
                if(data.hasExtra("strAreaID") && data.getStringExtra("strAreaID") != null)
                {
                    strAreaID = data.getStringExtra("strAreaID") as String
                }



                // After an area is chosen, the block picker row is hidden and the free-text block
                // field is shown, so the block is then typed instead of picked.
                findViewById<RelativeLayout>(R.id.relBlock).visibility = View.GONE
                findViewById<EditText>(R.id.edtBlock).visibility = View.VISIBLE

            }else if(requestCode == 104 && resultCode == 104){
                // The picked block fills both the label and edtBlock, because submission reads
                // edtBlock.
                if(data.hasExtra("strBlockName") && data.getStringExtra("strBlockName") != null){
                    strBlockName = data.getStringExtra("strBlockName")!!
                    findViewById<TextView>(R.id.txtBlock).text = strBlockName
                    findViewById<EditText>(R.id.edtBlock).setText(strBlockName)
                }
                if(data.hasExtra("strBlockID") && data.getStringExtra("strBlockID") != null)
                {
                    strBlockID = data.getStringExtra("strBlockID") as String
                }

            }else if(requestCode == requestPhoneCode && resultCode == resultPhoneCode){
                // Replaces the displayed code only when the picker returns a non-null
                // strPhoneCode.
                if(data.hasExtra("strPhoneCode") && data.getStringExtra("strPhoneCode") != null)
                    findViewById<TextView>(R.id.txtPhoneCode).text =
                        data.getStringExtra("strPhoneCode")


            }
        }
    }

    // Function to show settings alert dialog
    private fun showLocationPermissionAlert() {
        // All four strings are resources, so the dialog follows the app's current locale.
        val strTitle = getString(R.string.alert)
        val strMessage = getString(R.string.allow_location_permission)
        val strPositiveBtnText = getString(R.string.settings)
        val strNegativeBtnText = getString(R.string.ok)
        // onClick opens this app's details page in system settings, where location permission can
        // be turned on by hand.
        showAlert(this,strTitle, strMessage, strPositiveBtnText, strNegativeBtnText,object : AlertDialogInterface {
            override fun onClick() {
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    // Adds FLAG_ACTIVITY_NEW_TASK so the settings screen starts in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    // Any failure to start settings is only printed, and the user sees nothing.
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * Matches map names against the region tree by exact, case-sensitive string equality, level by
     * level: cities are searched only inside a matched governorate, and blocks only inside a
     * matched city. Example: governorate "A", area "B", block "3" sets governorate A's text and
     * ID, then B's, then block 3's. If "B" is not found, the area and block fields keep their
     * earlier values. The loops do not break, so when names repeat, the last match wins.
     */
    private fun  matchGovernorate(strGovernorate : String?,strArea : String?,strblock : String?)
    {
        for (i in 0 until arryavailable_regions!!.size){
            if(arryavailable_regions!![i].name.equals(strGovernorate)){
                findViewById<TextView>(R.id.txtGovernorate).text= arryavailable_regions!![i].name
                // The ID is needed so the area and block pickers can open after a map selection.
                strGovernorateID = arryavailable_regions!![i].id!!

                for (j in 0 until arryavailable_regions!![i].cities!!.size){
                    if(arryavailable_regions!![i].cities?.get(j)!!.name.equals(strArea)){
                        findViewById<TextView>(R.id.txtArea).text = arryavailable_regions!![i].cities?.get(j)!!.name
                        strAreaID = arryavailable_regions!![i].cities?.get(j)!!.id!!
                        for (k in 0 until arryavailable_regions!![i].cities?.get(j)!!.blocks!!.size){
                            if(arryavailable_regions!![i].cities?.get(j)!!.blocks!![k].name.equals(strblock)){
                                findViewById<TextView>(R.id.txtBlock).text = arryavailable_regions!![i].cities?.get(j)!!.blocks!![k].name
                                strBlockID = arryavailable_regions!![i].cities?.get(j)!!.blocks!![k].id!!
                                // Copies the matched block name into edtBlock, because addAddress
                                // and editAddress read the block from that field.
                                findViewById<EditText>(R.id.edtBlock).setText(findViewById<TextView>(R.id.txtBlock).text)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Disposes the latest request so its callbacks do not run against a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(disposable!=null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }
}
