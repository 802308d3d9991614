/*
 * Shows the address book in a vertical RecyclerView and sends every server call through
 * addressCall, whose reply replaces the shared list in place. onCreate sets up the toolbar,
 * attaches the adapter to arrListAddress and starts the first listing call. Row taps come back
 * through interfaceAddressListing, which either opens AddAddressActivity to edit the row or sends
 * a default or delete call. When AddAddressActivity returns with result 110, the list is loaded
 * again, and the disposable field holds only the most recent call.
 */
package com.melrolix.miniso.address.activity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.address.adapter.AddressListingAdapter
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.address.model.AddressListingResponseModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_address_listing.*

/**
 * The signed-in customer's address book (opened from the account tab): lists the addresses and
 * adds, edits, deletes one or makes it the default.
 */
class AddressListingActivity : BaseActivity() {

    // Request code for both adding and editing, so a saved add or a saved edit comes back through
    // the same branch of onActivityResult.
    private val ADD_ADDRESS_REQUEST = 100
    // Result code that AddAddressActivity must return for the list to reload; any other result,
    // such as a plain back press, leaves the list as it is.
    private val ADD_ADDRESS_RESULT = 110

    private var disposable: Disposable? = null
    // Positions reported by the adapter index into this list, so its order must match what the
    // RecyclerView shows.
    private var arrListAddress: ArrayList<AddressListingDataModel> = ArrayList(0)
    private var adapterAddressListing: AddressListingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.address_my_addresses)
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        rvAddressListing.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter keeps this list instance: replies clear and refill it in place.
        adapterAddressListing = AddressListingAdapter(arrListAddress, interfaceAddressListing)
        rvAddressListing.adapter = adapterAddressListing
        // The first load starts only after the adapter is attached, so the notifyDataSetChanged in
        // the reply reaches the RecyclerView.
        addressListing()
    }

    private fun addressListing() {
        // Path is customer/address/<user id>?lang=<language>; for example, user 42 in "en" gives
        // "customer/address/42?lang=en".
        addressCall(Global.getApiService().addressListing("customer/address/" + Global.getUserID(this) + "?lang=" + Global.getLanguage(this)))
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtAddAddress.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
        txtAddAddress.setOnClickListener {
            startActivityForResult(Intent(this, AddAddressActivity::class.java), ADD_ADDRESS_REQUEST)
        }
    }

    private val interfaceAddressListing: AddressInterface = object : AddressInterface {
        override fun onAddressClickEvent(type: String?, position: Int) {
            // A null address id becomes an empty string, so the default and delete paths are still
            // built, with an empty segment where the id goes.
            val strAddressId = arrListAddress[position].address_id ?: ""
            val lang = "?lang=" + Global.getLanguage(this@AddressListingActivity)
            // Any other type string, such as "changeAddress", matches no branch and is ignored
            // here.
            when (type) {
                "editAddress" -> {
                    val intent = Intent(this@AddressListingActivity, AddAddressActivity::class.java)
                    // The edit screen gets the "yes" flag and the row's own model, and it uses the
                    // same request code, so a saved edit reloads the list too.
                    intent.putExtra("isFromEditAddress", "yes")
                    intent.putExtra("editAddressData", arrListAddress[position])
                    startActivityForResult(intent, ADD_ADDRESS_REQUEST)
                }
                "defaultAddress" -> addressCall(Global.getApiService().defaultAddress(
                    "customer/address/default/" + Global.getUserID(this@AddressListingActivity) + "/" + strAddressId + lang))
                "deleteAddress" -> addressCall(Global.getApiService().deleteAddress("customer/address/$strAddressId$lang"))
            }
        }
    }

    /* The list, default and delete calls all answer with the customer's addresses, which replace the list. */
    private fun addressCall(request: Observable<AddressListingResponseModel>) {
        // A connectivity status of 0 skips the call entirely: no dialog, no request and no
        // message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            disposable = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideProgressDialog()
                    // Only the first element of the reply is read, and success needs status 200; a
                    // 200 reply with null data leaves the list empty after the clear.
                    if (result.isNotEmpty() && result[0].status == 200) {
                        arrListAddress.clear()
                        result[0].data?.let { arrListAddress.addAll(it) }
                        adapterAddressListing?.notifyDataSetChanged()
                    } else {
                        // An empty reply array shows the generic error string, and a null message
                        // shows an empty snackbar.
                        Global.showSnackBar(this, if (result.isNotEmpty()) result[0].message ?: "" else resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    // Transport or parse failures also hide the dialog, so it never stays on
                    // screen after an error.
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == ADD_ADDRESS_RESULT) {
            addressListing()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the latest subscription keeps its callback from touching views after the
        // activity is gone.
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }
}
