/*
 * Collects a new shipping address as checkout step one, saves it to the server, then runs a stock
 * check and opens the review screen. Startup fetches the country list, and its available regions
 * feed the governorate, area and block pickers and the matching of names from the map screen.
 * Picker and map results come back through onActivityResult, keyed by request codes, and fill both
 * the visible text fields and the separate ID fields. Saving runs validation, then addAddress,
 * then checkItemStockApi in that order, with one progress dialog covering both network calls. A
 * single disposable field holds the latest subscription and is disposed in onDestroy.
 */
package com.melrolix.miniso.address.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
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
import com.melrolix.miniso.address.model.AddAddressResponseModel
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.address.model.AvailableBlockListModel
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.address.model.BaseModel
import com.melrolix.miniso.address.model.CountryListResponseModel
import com.melrolix.miniso.cart.model.CheckItemStockRequestModel
import com.melrolix.miniso.cart.model.CheckItemStockResponseModel
import com.melrolix.miniso.checkout.activity.CheckoutReviewActivity
import com.melrolix.miniso.countrylist.activity.SelectCountryActivity
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CheckoutAddAddressActivity : BaseActivity(){
    /**
     * Region tree (governorates, their cities and their blocks) from the country list response. It
     * is passed whole to every picker and walked by matchGovernorate. It is set to an empty list
     * before the fetch starts, so readers see an empty list rather than null until the response
     * arrives.
     */
    var arryavailable_regions:ArrayList<AvailableRegionListModel>?=null
    /**
     * Each network method overwrites this with its own subscription, so it only ever refers to the
     * most recently started call.
     */
    private var disposable: Disposable?=null
    private val ADD_ADDRESS_RESULT=110
    /**
     * Either "Home" or "Office", set by the two radio rows and sent as the address type.
     * addAddress force-unwraps it, so initializeFields must give it a value before any save.
     */
    private var strAddressType:String?=null
    /**
     * "1" when the default checkbox is ticked, "0" otherwise. validation sets it before addAddress
     * reads it, and the same value is sent as both default shipping and default billing.
     */
    private var strDefault:String?=null
    /**
     * The phone code result is accepted only when the request code is requestPhoneCode and the
     * result code is resultPhoneCode.
     */
    private val requestPhoneCode=202
    private val resultPhoneCode=222
    /**
     * Used in onBackPressed as the result code handed back to the caller, not as a request code.
     */
    private var requestCodeCheckout=567
    private var arryCity:ArrayList<AvailableCityListModel>?=null
    private var arryBlock:ArrayList<AvailableBlockListModel>?=null
    private var addressData: AddressListingDataModel?=null
    /**
     * The three IDs use the empty string to mean not chosen. Area selection needs a governorate
     * ID, and block selection needs both a governorate ID and an area ID.
     */
    private var strGovernorateID=""
    private var strAreaID=""
    private var strBlockID=""
    /**
     * Request code for the location permission prompt. onRequestPermissionsResult opens the map
     * only when this code comes back.
     */
    private val LOCATION_REQUEST_CODE=1
    internal val MAP_REQUEST_CODE = 201
    /**
     * Last address returned by the map screen, kept so its fields can be copied into the form.
     */
    private var modelAddress: BaseModel?=null

    /**
     * The views are prepared before the listeners are attached. The country list request starts
     * inside initializeFields, so the region data loads while the user fills in the form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * Replaces the shared toolbar title with the step-one checkout label, then passes the
     * back-arrow views to Global for colouring.
     */
    private fun initializeToolbar(){
        val txtToolbarHeader= findViewById<TextView>(R.id.txtToolbarHeader)
        txtToolbarHeader.text= resources.getString(R.string.checkout_step_1)
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow), findViewById(R.id.ivToolbarHeader), txtToolbarHeader)
    }

    /**
     * Shows the stepper, prefills the names saved in shared preferences, and marks Home as
     * selected to match the starting value of strAddressType.
     */
    private fun initializeFields(){
        findViewById<LinearLayout>(R.id.linStepper).visibility=View.VISIBLE
        findViewById<View>(R.id.view).visibility=View.VISIBLE
        findViewById<EditText>(R.id.edtFname).setText(Global.getStringFromSharedPref(this, Constants.PREFS_USER_FIRST_NAME))
        findViewById<EditText>(R.id.edtLastname).setText(Global.getStringFromSharedPref(this, Constants.PREFS_USER_LAST_NAME))
        strAddressType="Home"
        findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_radio_selected))
        // Gives the pickers and matchGovernorate a non-null, empty list until countryList replaces
        // it.
        arryavailable_regions=ArrayList()
        countryList()
    }

    /**
     * Sets fonts by role: semi-bold for labels, regular for inputs and values, the button font for
     * actions, and the nav-bar font for the title.
     */
    private fun setFonts(){
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.getFontNavBar()
        findViewById<TextView>(R.id.txtAddressType).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtRadioHome).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtRadioWork).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtFNameLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtFname).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtStreetLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtStreet).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtLastNameLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtLastname).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtContactLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtContactNumber).typeface = Global.getFontRegular()

        findViewById<TextView>(R.id.txtPhoneCodeLabel).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtPhoneCode).typeface = Global.getFontRegular()

        findViewById<TextView>(R.id.txtAddressNote).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtEnterAddressButton).typeface = Global.getFontButton()
        findViewById<TextView>(R.id.txtAddAddressButton).typeface = Global.getFontButton()
        findViewById<TextView>(R.id.txtLocationButton).typeface = Global.getFontButton()
        findViewById<TextView>(R.id.txtGovernorateLabel).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtGovernorate).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtAreaLabel).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtArea).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtBlockLabel).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtBlock).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtBuildingLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtBuilding).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtFloorLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtFloor).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtApartmentLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtFlat).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtCommentLabel).typeface = Global.getFontSemiBold()
        findViewById<EditText>(R.id.edtComment).typeface = Global.getFontRegular()
        findViewById<CheckBox>(R.id.checkDefault).typeface = Global.getFontSemiBold()
        findViewById<TextView>(R.id.txtShipping).typeface = Global.getFontMedium()
        findViewById<TextView>(R.id.txtReview).typeface = Global.getFontRegular()
        findViewById<TextView>(R.id.txtConfirmation).typeface = Global.getFontRegular()
    }

    private fun onClickListeners(){
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
           onBackPressed()
        }

        findViewById<TextView>(R.id.txtLocationButton).setOnClickListener{
            // The map opens if either fine or coarse location is granted. Only when both are
            // missing is fine location requested, and the map then opens from
            // onRequestPermissionsResult once it is granted.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST_CODE)
            } else {
                val intent = Intent(this, MapLocationAcitivity::class.java)
                startActivityForResult(intent, MAP_REQUEST_CODE)
            }
        }

        // Reveals the manual address fields. The map result also reveals them once it brings back
        // an address.
        findViewById<TextView>(R.id.txtEnterAddressButton).setOnClickListener {
            Global.hideKeyboard(this)
            findViewById<LinearLayout>(R.id.linAddressFields).visibility=View.VISIBLE
        }

        findViewById<TextView>(R.id.txtAddAddressButton).setOnClickListener {
            validation()
        }
        findViewById<TextView>(R.id.txtGovernorate).setOnClickListener {
            this.setGovernorate()
        }
        findViewById<TextView>(R.id.txtPhoneCode).setOnClickListener {
            // Sends the phone code currently shown so the picker receives the current choice. The
            // result returns under requestPhoneCode.
            startActivityForResult(Intent(this, SelectCountryActivity::class.java).putExtra("selectedCountry", findViewById<TextView>(R.id.txtPhoneCode).text.toString()), requestPhoneCode)
        }

        findViewById<TextView>(R.id.txtArea).setOnClickListener {
            // The area picker is gated on the governorate ID rather than the governorate text.
            if (strGovernorateID.isNotEmpty()){
                this.setArea()
            }else{
                Global.showSnackBar(this, resources.getString(R.string.please_select_governorate), findViewById(R.id.linMainHolder))
            }
        }
        findViewById<TextView>(R.id.txtBlock).setOnClickListener{
            if (strAreaID.isNotEmpty() && strGovernorateID.isNotEmpty()){
                this.setBlock()
            }else{
                Global.showSnackBar(this, resources.getString(R.string.please_select_area), findViewById(R.id.linMainHolder))
            }
        }
        // Each radio row sets the type and swaps both icons, so exactly one of Home and Work shows
        // as selected.
        findViewById<RelativeLayout>(R.id.relHome).setOnClickListener {
            strAddressType="Home"
            findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_radio_selected))
            findViewById<ImageView>(R.id.ivWork).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_radio_unselected))
        }
        findViewById<RelativeLayout>(R.id.relWork).setOnClickListener {
            strAddressType="Office"
            findViewById<ImageView>(R.id.ivWork).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_radio_selected))
            findViewById<ImageView>(R.id.ivHome).setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_radio_unselected))
        }
    }

    /**
     * Request code 102 must match the 102/102 branch in onActivityResult, or the chosen
     * governorate is ignored.
     */
    private fun setGovernorate(){
        val intent= Intent(this, GovernorateListActivity::class.java)
        intent.putExtra("countryListData", arryavailable_regions)
        startActivityForResult(intent, 102)

    }
    /**
     * Sends the chosen governorate ID along with the full region list. Request code 103 pairs with
     * the 103/103 result branch.
     */
    private fun setArea(){
        val intent= Intent(this, AreaListActivity::class.java)
        intent.putExtra("strgovId", strGovernorateID)
        intent.putExtra("countryListData", arryavailable_regions)
        startActivityForResult(intent, 103)

    }
    /**
     * Sends both parent IDs and the full region list. Request code 104 pairs with the 104/104
     * result branch.
     */
    private fun setBlock(){
        val intent= Intent(this, BlockListActivity::class.java)
        intent.putExtra("strgovId", strGovernorateID)
        intent.putExtra("strareaId", strAreaID)
        intent.putExtra("countryListData", arryavailable_regions)
        startActivityForResult(intent, 104)
    }

    /**
     * Runs the checks in a fixed order and shows only the first failing message, so the user fixes
     * one field at a time. Only the names, phone code, phone number, governorate and area are
     * required here. The governorate and area are checked by their displayed text, not by their
     * IDs.
     */
    private fun validation(){
        // strDefault is set before any check, so it is always assigned by the time addAddress
        // force-unwraps it.
        if (findViewById<CheckBox>(R.id.checkDefault).isChecked){
            strDefault="1"
        }else{
            strDefault="0"
        }
        if (findViewById<EditText>(R.id.edtFname).text.toString().length==0){
            Global.showSnackBar(this, resources.getString(R.string.error_first_name), findViewById(R.id.linMainHolder))
        }
        else if (findViewById<EditText>(R.id.edtLastname).text.toString().length==0){
            Global.showSnackBar(this, resources.getString(R.string.error_last_name), findViewById(R.id.linMainHolder))
        }
        else if (findViewById<TextView>(R.id.txtPhoneCode).text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.select_phone_code), findViewById(R.id.linMainHolder))
        }
        else if (findViewById<EditText>(R.id.edtContactNumber).text.isNullOrEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.empty_phone), findViewById(R.id.linMainHolder))
        }
        else if (findViewById<EditText>(R.id.edtContactNumber).text.toString().length<8){
            Global.showSnackBar(this, resources.getString(R.string.error_valid_phone), findViewById(R.id.linMainHolder))
        }

        else if (findViewById<TextView>(R.id.txtGovernorate).text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.please_select_governorate), findViewById(R.id.linMainHolder))
        }
        else if (findViewById<TextView>(R.id.txtArea).text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.please_select_area), findViewById(R.id.linMainHolder))
        }else{
            addAddress()
        }
    }

    /**
     * Only the first grant result is checked, because requestPermission asks for a single
     * permission. If the permission is denied, nothing happens and the map does not open.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, MapLocationAcitivity::class.java)
                startActivityForResult(intent, MAP_REQUEST_CODE)
            }
        }
    }

    /**
     * Sends the address only when NetworkUtil reports a non-zero connectivity status. When offline
     * it returns silently, with no dialog or message.
     */
    private fun addAddress(){
        if (NetworkUtil.getConnectivityStatus(this)!=0){
            showProgressDialog("")
            val strCustomerId= Global.getUserID(this)
            val strLastName=findViewById<EditText>(R.id.edtLastname).text.toString()
            val strFirstName=findViewById<EditText>(R.id.edtFname).text.toString()
            val strFlat=findViewById<EditText>(R.id.edtFlat).text.toString()
            val strblockNo=findViewById<TextView>(R.id.txtBlock).text.toString()
            val strBuilding=findViewById<EditText>(R.id.edtBuilding).text.toString()
            val strCity=findViewById<TextView>(R.id.txtArea).text.toString()
            val strFloor=findViewById<EditText>(R.id.edtFloor).text.toString()
            // Both defaults reuse strDefault. The force-unwraps depend on validation having run
            // first.
            val strIsDefaultShipping=strDefault!!
            val strIsDefaultBilling=strDefault!!
            val strGovernorate=findViewById<TextView>(R.id.txtGovernorate).text.toString()
            // The country is fixed as "KW" no matter which phone code was picked.
            val strCountryId="KW"

            val strStreet=findViewById<EditText>(R.id.edtStreet).text.toString()
            val strTelephone=findViewById<EditText>(R.id.edtContactNumber).text.toString()
            val strCompany=""
            val strFax=""
            val strRegionCode=""
            val strComment=findViewById<EditText>(R.id.edtComment).text.toString()
            val strType=strAddressType!!
            val strPhoneCode=findViewById<TextView>(R.id.txtPhoneCode).text.toString()
            // The area text is sent as the city and the block text as the block number. The region
            // ID is the governorate ID, while the region code, company and fax are empty strings.
            val modelAddAddress= AddAddressRequestModel(strCustomerId, "", strFirstName, strLastName, strCountryId, strGovernorateID, strGovernorate, strCity, strStreet, strCompany, strFax, strTelephone, strRegionCode, strFloor, strFlat, strBuilding, strblockNo, strIsDefaultShipping, strIsDefaultBilling, strComment, strType, strPhoneCode)
            // Posts to customer/address with the app language as a query parameter. The call runs
            // on the IO scheduler and its result is delivered on the main thread, so the callbacks
            // can touch views.
            disposable=Global.getApiService().addAddressApi("customer/address?lang="+Global.getLanguage(this), modelAddAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                            response: AddAddressResponseModel? ->
                        if (response != null && response.isNotEmpty()) {
                            val status =response[0].status
                            if (status!=null && status==200 && response[0].data!=null){
                                // The progress dialog shown in addAddress stays up on this path.
                                // It is hidden when the stock check completes or is skipped
                                // offline, so the spinner covers both calls.
                                checkItemStockApi()
                            }else{
                                hideProgressDialog()
                                // Shows the server's message, falling back to an empty string when
                                // the message is null.
                                Global.showSnackBar(this, response[0].message?:"", findViewById(R.id.linMainHolder))
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                        }
                    },
                    {
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                )

        }
    }
    /**
     * Loads the region tree once at startup. When offline it skips the request, leaving the empty
     * list from initializeFields in place.
     */
    private fun countryList(){
        if (NetworkUtil.getConnectivityStatus(this)!=0){
            showProgressDialog("")
            disposable=Global.getApiService().countryList("directory/countries?lang="+Global.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                            response: CountryListResponseModel? ->
                        if (response != null && response.isNotEmpty()) {
                            hideProgressDialog()
                            // Only the first entry's available_regions is kept. It replaces the
                            // list the pickers and matchGovernorate read.
                            arryavailable_regions= response[0].available_regions

                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                        }
                    },
                    {
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                )

        }
    }
    /**
     * Runs only after a successful save, and inherits the progress dialog from addAddress. The
     * stored user ID is converted with Global.stringToInt, and the other two request fields are
     * sent empty.
     */
    private fun checkItemStockApi(){
        if (NetworkUtil.getConnectivityStatus(this)!=0){

            val model=CheckItemStockRequestModel(Global.stringToInt(Global.getUserID(this)), "", "")
            disposable=Global.getApiService()
                .checkItemStock("checkItemStock?lang="+Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: CheckItemStockResponseModel? ->
                        hideProgressDialog()
                        if (response!=null && response.isNotEmpty()){
                            val status=response[0].status
                            // On status 200 it opens the review screen with the returned data and
                            // finishes this activity. A non-empty response with any other status
                            // only hides the dialog and stays on this screen.
                            if (status!=null && status==200){
                                val intent= Intent(this, CheckoutReviewActivity::class.java)
                                intent.putExtra("checkoutData", response[0].data)
                                startActivity(intent)
                                finish()
                            }
                        }else{
                            Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                        }
                    },
                    {
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                )
        }else{
            // When offline, this hides the dialog left open by addAddress so the spinner does not
            // stay on screen.
            hideProgressDialog()
        }
    }
    private fun requestPermission(permissionType: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permissionType), requestCode)
    }


    /**
     * Every branch needs a non-null data intent. The picker branches also require the result code
     * to equal the request code (102, 103, 104), while the map branch checks only the request code
     * and the presence of address_model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data!=null){
            if (requestCode==MAP_REQUEST_CODE){
                if (data.hasExtra("address_model")){
                    findViewById<LinearLayout>(R.id.linAddressFields).visibility=View.VISIBLE
                    // Floor, building and street are copied directly into the form. The
                    // governorate, area and block names are then matched against the region tree
                    // to recover their IDs.
                    modelAddress = data.getSerializableExtra("address_model") as BaseModel
                    findViewById<EditText>(R.id.edtFloor).setText(modelAddress!!.floor)
                    findViewById<EditText>(R.id.edtBuilding).setText(modelAddress!!.building)
                    findViewById<EditText>(R.id.edtStreet).setText(modelAddress!!.street)
                    matchGovernorate(modelAddress!!.governorate, modelAddress!!.area, modelAddress!!.block_no)
                }
            }
            else if (requestCode==102 && resultCode==102){
                // A new governorate clears the area and block text and IDs, because they belong to
                // the previous governorate.
                if (data.hasExtra("strGovernorateName") && data.getStringExtra("strGovernorateName")!=null){
                    findViewById<TextView>(R.id.txtGovernorate).text=data.getStringExtra("strGovernorateName")
                    //set empty intitially;
                    findViewById<TextView>(R.id.txtArea).text=""
                    findViewById<TextView>(R.id.txtBlock).text=""
                    strAreaID=""
                    strBlockID=""
                }
                // Name and ID are read as separate extras, so a result carrying only one of them
                // updates only that one.
                if (data.hasExtra("strGovernorateID") && data.getStringExtra("strGovernorateID")!=null){
                    strGovernorateID= data.getStringExtra("strGovernorateID")!!
                }
                if (data.hasExtra("cityList") && data.getSerializableExtra("cityList")!=null){
                    arryCity=data.getSerializableExtra("cityList") as ArrayList<AvailableCityListModel>
                }
            }
            else if (requestCode==103 && resultCode==103){
                if (data.hasExtra("strAreaName") && data.getStringExtra("strAreaName")!=null){
                    // A new area clears the block text, since blocks depend on the chosen area.
                    findViewById<TextView>(R.id.txtArea).text=data.getStringExtra("strAreaName")
                    findViewById<TextView>(R.id.txtBlock).text=""
                }
                if (data.hasExtra("strAreaID") && data.getStringExtra("strAreaID")!=null){
                    strAreaID= data.getStringExtra("strAreaID")!!
                }
                if (data.hasExtra("blockList") && data.getSerializableExtra("blockList")!=null){
                    arryBlock=data.getSerializableExtra("blockList") as ArrayList<AvailableBlockListModel>
                }
            }else if (requestCode==104 && resultCode==104){
                if (data.hasExtra("strBlockName") && data.getStringExtra("strBlockName")!=null){
                    findViewById<TextView>(R.id.txtBlock).text=data.getStringExtra("strBlockName")
                }
                if (data.hasExtra("strBlockID") && data.getStringExtra("strBlockID")!=null){
                    strBlockID= data.getStringExtra("strBlockID")!!
                }
            }
            else if (requestCode==requestPhoneCode && resultCode==resultPhoneCode){
                if (data.hasExtra("strPhoneCode") && data.getStringExtra("strPhoneCode")!=null){
                    findViewById<TextView>(R.id.txtPhoneCode).text=data.getStringExtra("strPhoneCode")
                }
            }
        }

    }
    /**
     * Scans regions, then the cities of any matching region, then the blocks of any matching city,
     * using case-sensitive equality. Each match sets both the text and the ID, and the loops keep
     * going after a match, so with duplicate names the last one wins. Names that match nothing
     * leave those fields unchanged. For example, for governorate "A" and area "B", the region
     * named "A" sets the governorate ID, then only its cities are compared with "B".
     */
    private fun matchGovernorate(strGovernorate: String?, strArea: String?, strBlock: String?){
        val listSize= arryavailable_regions!!.size
        // A do-while loop runs its body once before testing, so this size guard keeps an empty
        // list from being read at index 0. The city and block loops have the same guard.
        if (listSize>0){
            var i =0
            do{
                if (arryavailable_regions!![i].name.equals(strGovernorate, false)){
                    findViewById<TextView>(R.id.txtGovernorate).text=arryavailable_regions!![i].name
                    strGovernorateID=arryavailable_regions!![i].id!!
                    val listSizeCity= arryavailable_regions!![i].cities!!.size
                    if (listSizeCity>0){
                        var j=0
                        do{
                            val model=arryavailable_regions!![i].cities?.get(j)!!
                            if (model.name.equals(strArea, false)){
                                findViewById<TextView>(R.id.txtArea).text=arryavailable_regions!![i].cities?.get(j)!!.name
                                strAreaID=arryavailable_regions!![i].cities?.get(j)!!.id!!
                                val listSizeBlock= arryavailable_regions!![i].cities?.get(j)!!.blocks!!.size
                                if (listSizeBlock>0){
                                    var k=0
                                    do{
                                        val modelBlock= arryavailable_regions!![i].cities?.get(j)!!.blocks!![k]
                                        if (modelBlock.name.equals(strBlock, false)){
                                            findViewById<TextView>(R.id.txtBlock).text=modelBlock.name
                                            strBlockID=modelBlock.id!!
                                        }
                                        k+=1
                                    }while (k<listSizeBlock)
                                }
                            }
                            j+=1
                        }while (j<listSizeCity)
                    }
                }
                i+=1
            }while (i<listSize)
        }
    }



    /**
     * Hands the caller a reloadCart extra of "yes" under result code requestCodeCheckout (567),
     * then finishes directly instead of calling the default back handling.
     */
    override fun onBackPressed() {
        val intent= Intent()
        intent.putExtra("reloadCart", "yes")
        setResult(requestCodeCheckout, intent)
        finish()
    }

    /**
     * Only the subscription held last is disposed. Any earlier call whose reference was
     * overwritten is not reached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable!=null && !disposable!!.isDisposed){
            disposable!!.dispose()
        }
    }
}
