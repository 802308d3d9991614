/*
 * Runs the first step of checkout: it loads the user's saved addresses into a list, lets the user
 * pick, edit, add or delete one, and checks item stock before opening the review step. onCreate
 * sets up the toolbar, stepper, list adapter and loyalty-point banner, then starts the address
 * request. Replies arrive on the main thread and rewrite arrListAddress, which the adapter shares,
 * and notifyDataSetChanged then redraws the list. Adapter callbacks go through
 * interfaceAddressListing, and the address id it stores in strAddressId is what the stock check
 * sends. isFromRefresh decides whether a load shows the skeleton and progress dialog or only the
 * swipe spinner, and hideLoading clears it.
 */
package com.melrolix.miniso.checkout.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.melrolix.miniso.R
import com.melrolix.miniso.address.activity.AddAddressActivity
import com.melrolix.miniso.address.interfaces.AddressInterface
import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.address.model.AddressListingResponseModel
import com.melrolix.miniso.cart.model.CheckItemStockRequestModel
import com.melrolix.miniso.cart.model.CheckItemStockResponseModel
import com.melrolix.miniso.checkout.adapter.CheckoutAddressListingAdapter
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.CustomTypefaceSpan
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class CheckoutActivity : BaseActivity() {

    /**
     * Request code for both the add and the edit launches of AddAddressActivity; onActivityResult
     * reloads the list only when that request returns ADD_ADDRESS_RESULT as its result code.
     */
    private val ADD_ADDRESS_REQUEST = 100
    private val ADD_ADDRESS_RESULT = 110
    /**
     * Used as the result code, not as a request code, when the screen closes through
     * onBackPressed.
     */
    private var requestCodeCheckout: Int = 567

    /**
     * True while a swipe-started load runs; it makes addressListing skip the skeleton and makes
     * hideLoading stop the spinner instead of the progress dialog.
     */
    private var isFromRefresh = false

    private var adapterAddressListing: CheckoutAddressListingAdapter? = null
    private var reward_balance: Double? = null
    private val disposables = CompositeDisposable()
    // Every request is kept in disposables, so onDestroy disposes all of them.
    private var disposable: Disposable? = null
        set(value) { field = value; value?.let { disposables.add(it) } }
    private var earn_points: String = ""
    /**
     * The adapter holds this same instance, so every clear or addAll here must be followed by
     * notifyDataSetChanged for the list to redraw.
     */
    private var arrListAddress: ArrayList<AddressListingDataModel> = ArrayList(0)
    /**
     * Address id sent by the stock check; it stays empty until the user picks an address through
     * changeAddress, and it is reset to empty when that address is deleted.
     */
    private var strAddressId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, since every helper below finds its views in this layout with
        // findViewById.
        setContentView(R.layout.activity_checkout)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /* ------------------- INITIALIZE TOOLBAR ------------------- */
    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text=resources.getString(R.string.checkout_step_1)
        Global.setBackArrowColor(
            this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader), findViewById(R.id.txtToolbarHeader)
        )
    }

    /* ------------------- INITIALIZE FIELDS ------------------- */
    private fun initializeFields() {
        setStepperLayout()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvAddressListing).layoutManager=layoutManager
        // The adapter gets the shared list and the listener object, so list edits and click events
        // both run through this activity.
        adapterAddressListing = CheckoutAddressListingAdapter(arrListAddress, interfaceAddressListing)
        findViewById<RecyclerView>(R.id.rvAddressListing).adapter=adapterAddressListing
        findViewById<RecyclerView>(R.id.rvAddressListing).isNestedScrollingEnabled=false
        // The loyalty banner is set up only when the caller passed earn_points; otherwise the card
        // keeps the visibility its layout gives it.
        if (intent.hasExtra("earn_points")) {
            earn_points = intent.getStringExtra("earn_points").toString()
            setLoyalityPoints()
        }
        // Started last, after the adapter exists, because the reply handler notifies it.
        addressListing()
    }

    /* ------------------- TYPE FACE ------------------- */
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface =
            Global.fontNavBar
        findViewById<TextView>(R.id.txtProceed).typeface =
            Global.fontButton
        findViewById<TextView>(R.id.txtEarnLoyaltyPoints).typeface =
            Global.fontRegular
        findViewById<TextView>(R.id.txtShipping).typeface =
            Global.fontMedium
        findViewById<TextView>(R.id.txtReview).typeface =
            Global.fontRegular
        findViewById<TextView>(R.id.txtConfirmation).typeface =
            Global.fontRegular
        findViewById<TextView>(R.id.txtAddAddressCenter).typeface =
            Global.fontButton
    }

    /* ------------------- SET STEPPER LAYOUT ------------------- */
    private fun setStepperLayout() {
        // Marks checkout as being on its first step: only the shipping circle is drawn as
        // selected, and both connector lines stay gray.
        findViewById<View>(R.id.viewShippingCircle).background =
            getDrawable(R.drawable.selected_circular_stepper)
        findViewById<View>(R.id.viewReviewCircle).background =
            getDrawable(R.drawable.unselected_circular_stepper)
        findViewById<View>(R.id.viewConfirmCircle).background =
            getDrawable(R.drawable.unselected_circular_stepper)
        findViewById<View>(R.id.viewShippingLine).setBackgroundColor(resources.getColor(R.color.light_gray))
        findViewById<View>(R.id.viewReviewLine).setBackgroundColor(resources.getColor(R.color.light_gray))
    }

    /* ------------------- ON CLICK LISTENERS ------------------- */
    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.linAddAddressCenter).setOnClickListener {
            startActivityForResult(Intent(this, AddAddressActivity::class.java), ADD_ADDRESS_REQUEST)
        }
        findViewById<TextView>(R.id.txtProceed).setOnClickListener {
            checkItemStockApi()
        }
        // isFromRefresh is set before addressListing runs, so the load skips the skeleton and
        // hideLoading takes the refresh path.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isFromRefresh = true
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            addressListing()
        }
    }

    /* ------------------- SHOW APP SKELETON ------------------- */
    private fun showAppSkeleton() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerAddress).visibility= View.VISIBLE
        // The results stay hidden while the shimmer runs; hideAppSkeleton does not show them
        // again, and only a reply that holds addresses does.
        findViewById<LinearLayout>(R.id.linResult).visibility= View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerAddress).startShimmer()
        showSkeletonDialog()
    }

    /* ------------------- HIDE APP SKELETON ------------------- */
    private fun hideAppSkeleton() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerAddress).visibility= View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerAddress).stopShimmer()
        hideSkeletonProgressDialog()
    }

    /* ------------------- ADDRESS LISTING ------------------- */
    private fun addressListing() {
        // With connectivity status 0 the request is skipped, no message is shown and a refresh
        // spinner is stopped.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isFromRefresh) {
                showAppSkeleton()
            }
            // The path carries the user id and language, and the reply is observed on the main
            // thread, so views and the list can be changed directly.
            disposable =
                Global.getApiService().addressListing("customer/address/" + Global.getUserID(this) + "?lang=" + Global.getLanguage(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { it: AddressListingResponseModel ->
                        hideLoading()
                        hideAppSkeleton()
                        // Only the first element of the reply array is read, and an empty array is
                        // treated as an error.
                        if (it.isNotEmpty()) {
                            if (it[0].status == 200) {
                                // Any status-200 reply empties the list, so a reply with no data
                                // leaves it empty. linMain and linResult are shown only when data
                                // exists, so after a skeleton load with no addresses they stay
                                // hidden.
                                arrListAddress.clear()
                                if (!it[0].data.isNullOrEmpty()) {
                                    it[0].data?.let { it1 -> arrListAddress.addAll(it1) }

                                    findViewById<LinearLayout>(R.id.linMain).visibility = View.VISIBLE

                                    findViewById<LinearLayout>(R.id.linResult).visibility =View.VISIBLE
                                }
                                adapterAddressListing?.notifyDataSetChanged()
                            } else {
                                // A non-200 status shows the server message, or empty text when
                                // that message is null, and leaves the list unchanged.
                                Global.showSnackBar(this, it[0].message ?: "", findViewById(R.id.linMainHolder))
                            }
                        } else {
                            Global.showSnackBar(
                                this,
                                resources.getString(R.string.error),
                                findViewById<LinearLayout>(
                                    R.id.linMainHolder
                                )
                            )
                        }
                    }, Consumer {
                        // A network or parse failure ends the loading state the same way a reply
                        // does, then shows the generic error.
                        hideLoading()
                        hideAppSkeleton()
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById<LinearLayout>(R.id.linMainHolder)
                        )
                    })
        } else hideLoading()
    }

    /* ------------------- HIDE LOADING ------------------- */
    private fun hideLoading() {
        // A swipe sets isFromRefresh, so that load showed the refresh spinner rather than the
        // progress dialog. The flag is reset only here, once a response or error arrives or the
        // request is skipped.
        if (!isFromRefresh) {
            hideProgressDialog()
        } else if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && findViewById<SwipeRefreshLayout>(
                R.id.swipeRefreshLayout
            ).isRefreshing && isFromRefresh
        ) {
            // The spinner is stopped and the flag cleared only while the spinner is still running;
            // if it has already stopped, isFromRefresh stays true.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =false
            isFromRefresh = false
        }
    }

    /* ------------------- SET LOYALTY POINTS ------------------- */
    private fun setLoyalityPoints() {
        // Empty points leave the banner as it is. If Global.stringToDouble gives a value above 0.0
        // the card is shown, and otherwise it is hidden.
        if (earn_points.isNotEmpty()) {
            findViewById<CardView>(R.id.cardLoyalityPoints).visibility =
                if (Global.stringToDouble(earn_points) > 0.0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text =
                resources.getString(R.string.earn_on_purchase, earn_points)

            val spannableString = SpannableString(findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.toString())
            // The styled range starts just after the earn text and ends one character before the
            // earn_loyalty text. With earn at index 0 and length 4, and earn_loyalty at index 8,
            // start is 4 and end is 7, so characters 4 to 6 are styled.
            val startIndexOfLink: Int =
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.earn)) + resources.getString(
                    R.string.earn
                ).length
            val endIndexOfLink: Int =
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.earn_loyalty)) - 1

            val typeFaceBold = Global.fontBold
            val wordSpan = if (typeFaceBold != null) CustomTypefaceSpan("", typeFaceBold) else null
            // The bold typeface and the red color cover the same range, and the result replaces
            // the plain text set above.
            spannableString.setSpan(wordSpan, startIndexOfLink, endIndexOfLink, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.red)),
                startIndexOfLink,
                endIndexOfLink,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text = spannableString
        }
    }

    /* ----------------------  ADDRESS INTERFACE  ---------------------- */
    private val interfaceAddressListing: AddressInterface = object : AddressInterface {
        // position indexes arrListAddress directly, so it must be a valid index into the current
        // list.
        override fun onAddressClickEvent(type: String?, position: Int) {
            when (type) {
                "editAddress" -> {
                    val intent = Intent(this@CheckoutActivity, AddAddressActivity::class.java)
                    intent.putExtra("isFromEditAddress", "yes")
                    // Editing reuses the add screen with the address passed as a Serializable, and
                    // the shared request code makes a saved edit reload the list.
                    intent.putExtra("editAddressData", arrListAddress[position] as Serializable?)
                    startActivityForResult(intent, ADD_ADDRESS_REQUEST)
                }
                "deleteAddress" -> {
                    // An address with a null or empty id is sent for deletion as an empty string.
                    deleteAddress(
                        if (arrListAddress[position] != null && !arrListAddress[position]!!.address_id.isNullOrEmpty()) arrListAddress[position]!!.address_id!! else ""
                    )
                }
                "changeAddress" -> {
                    // Choosing an address changes only local state. The id is kept for the stock
                    // check, and the flag is rewritten so that only the chosen entry holds "1":
                    // with three addresses and position 1, the flags become "0", "1", "0".
                    strAddressId =
                        if (arrListAddress[position] != null && !arrListAddress[position]!!.address_id.isNullOrEmpty()) arrListAddress[position]!!.address_id!! else ""
                   for (i in 0 until arrListAddress.size) {
                        if (i == position) {
                            arrListAddress[position]?.is_default_billing = "1"
                        } else {
                            arrListAddress[i]?.is_default_billing = "0"
                        }
                    }
                    adapterAddressListing?.notifyDataSetChanged()
                }
            }
        }
    }

    /* ------------------- DELETE ADDRESS API ------------------- */
    private fun deleteAddress(addressID: String) {
        // Without connectivity the delete is skipped quietly, with no dialog and no message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The path holds only the address id and language, not the user id.
            disposable = Global.getApiService()
                .deleteAddress("customer/address/$addressID?lang=${Global.getLanguage(this)}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it: AddressListingResponseModel ->
                    if (it.isNotEmpty()) {
                        hideProgressDialog()
                        if (it[0].status == 200) {
                            // On success the server returns the remaining addresses, which replace
                            // the local list; a deleted chosen address is no longer sent.
                            if (addressID == strAddressId) strAddressId = ""
                            arrListAddress.clear()
                            if (!it[0].data.isNullOrEmpty()) {
                                it[0].data?.let { it1 -> arrListAddress.addAll(it1) }
                            }
                            adapterAddressListing?.notifyDataSetChanged()
                        } else {
                            Global.showSnackBar(this, it[0].message ?: "", findViewById(R.id.linMainHolder))
                        }
                    } else {
                        hideProgressDialog()
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById<LinearLayout>(
                                R.id.linMainHolder
                            )
                        )
                    }
                }, Consumer {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                })
        }
    }

    /* ------------------- CHECK STOCK API ------------------- */
    private fun checkItemStockApi() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The user id is converted with Global.stringToInt, and strAddressId fills both
            // address arguments, so if no address was picked, both are sent as empty strings.
            val requestModel =
                CheckItemStockRequestModel( Global.stringToInt(Global.getUserID(this)), strAddressId, strAddressId)
            disposable = Global.getApiService()
                .checkItemStock("checkItemStock?lang=${Global.getLanguage(this)}", requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it: CheckItemStockResponseModel ->
                    hideProgressDialog()
                    if (it.isNotEmpty()) {
                        // Status 200 opens the review step, 412 shows an alert with the server
                        // message, and any other status shows the generic error.
                        if (it[0].status == 200) {

                            val intent = Intent(this, CheckoutReviewActivity::class.java)
                            // The review step gets the first element's data as a Serializable
                            // under checkoutData, and this screen stays open beneath it.
                            intent.putExtra("checkoutData", it[0].data as Serializable?)
                            startActivity(intent)
                        } else if (it[0].status == 412) {
                            Global.showAlert(
                                this,
                                getString(R.string.alert),
                                it[0].message?:"",
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                object : AlertDialogInterface {
                                    override fun onClick() {
                                    }
                                })

                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                        }
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                    }
                }, Consumer {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById(R.id.linMainHolder))
                })
        }
    }

    /* ------------------- ON ACTIVITY RESULT ------------------- */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code leaves the list as it is.
        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == ADD_ADDRESS_RESULT) {
            addressListing()
        }
    }

    /* ------------------- BACK PRESS ------------------- */
    override fun onBackPressed() {
        // Leaving through back or the toolbar arrow returns reloadCart "yes" with
        // requestCodeCheckout as the result code, then closes this screen.
        val intent = Intent()
        intent.putExtra("reloadCart", "yes")
        setResult(requestCodeCheckout, intent)
        finish()
    }

    /* ------------------- ON DESTROY ------------------- */
    override fun onDestroy() {
        super.onDestroy()
        // Every request started here is disposed, not only the latest.
        disposables.dispose()
    }
}
