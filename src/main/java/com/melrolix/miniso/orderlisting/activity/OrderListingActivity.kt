/*
 * Shows the signed-in customer's orders in a vertical list loaded from the order API, and reloads
 * it on swipe-to-refresh or when the order detail screen returns a cancel result. onCreate sets up
 * the toolbar, list and adapter, then starts the first load. The adapter holds the same list
 * object as arrListOrder, so each successful load clears and refills that list in place and then
 * notifies the adapter. The isFromRefresh flag picks the loading style (skeleton and dialog, or
 * the swipe spinner) and also picks how hideLoading ends it.
 */
package com.melrolix.miniso.orderlisting.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.orderdetail.activity.OrderDetailActivity
import com.melrolix.miniso.orderlisting.adapter.OrderListingAdapter
import com.melrolix.miniso.orderlisting.interfaces.OrderListingInterface
import com.melrolix.miniso.orderlisting.model.CustomerIdModel
import com.melrolix.miniso.orderlisting.model.OrderListingDataItemModel
import com.melrolix.miniso.orderlisting.model.OrderListingRequestModel
import com.melrolix.miniso.orderlisting.model.OrderListingResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_listing.*

class OrderListingActivity : BaseActivity() {
    private var progressDialog: Dialog? = null
    private val disposables = CompositeDisposable()
    // Every load is kept in disposables, so onDestroy disposes all of them.
    private var disposable: Disposable? = null
        set(value) { field = value; value?.let { disposables.add(it) } }
    // The adapter gets this exact instance in initializeFields, so later loads must change it with
    // clear and addAll. Reassigning it would leave the adapter drawing the old list.
    private var arrListOrder = arrayListOf<OrderListingDataItemModel>()
    // Set only by the swipe listener. hideLoading clears it once the spinner stops, so the next
    // load shows the skeleton again.
    private var isFromRefresh: Boolean = false
    private var orderListingAdapter: OrderListingAdapter? = null
    // Paired with CANCEL_ORDER_RESULT in onActivityResult: only request 100 coming back with
    // result 110 triggers a reload.
    private val ORDER_DETAILS_REQUEST = 100
    private val CANCEL_ORDER_RESULT: Int = 110
    private var isLoadingShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_listing)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.my_orders)

        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        arrListOrder = arrayListOf()
        rvOrderListing.layoutManager = linearLayoutManager
        // orderListingInterface is declared further down, but property initializers run in the
        // constructor before onCreate, so it is already set here.
        orderListingAdapter = OrderListingAdapter(arrListOrder, this, orderListingInterface)
        rvOrderListing.adapter = orderListingAdapter

        // The first load starts only after the adapter is attached, so its results always have a
        // list to fill.
        orderListing()
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtEmptyMsgTitle.typeface = Global.fontSemiBold
        txtEmptyMsgNote.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        txtGotoButton.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on Home
            // cannot return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK;
            startActivity(intent)
            finish()
        }

        swipeRefreshLayout.setOnRefreshListener {
            // The flag must be set before orderListing runs, so no skeleton is drawn over the
            // spinner and hideLoading knows to stop the spinner.
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            orderListing()
        }
    }

    private fun showAppSkeleton() {
        shimmerOrderListing.visibility = View.VISIBLE
        rvOrderListing.visibility = View.GONE
        shimmerOrderListing.startShimmer()
        showSkeletonDialog()
    }

    private fun hideAppSkeleton() {
        shimmerOrderListing.visibility = View.GONE
        shimmerOrderListing.stopShimmer()
        hideSkeletonProgressDialog()
    }

    /* Order Listing API */
    private fun orderListing() {
        // A connectivity status of 0 means no request is made; only a refresh spinner stops.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // The first load and reloads after a cancellation show the skeleton. A swipe refresh
            // relies on its own spinner instead.
            if (!isFromRefresh) {
                showAppSkeleton()
            }
            val request: OrderListingRequestModel =
                OrderListingRequestModel(CustomerIdModel(Global.getUserID(this)))
            // Assigning through the custom setter also adds the subscription to disposables.
            disposable = Global.apiService.orderListing(
                "getorders?lang=" + Global.getLanguage(this),
                request
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: OrderListingResponseModel ->
                    if (response.isNotEmpty()) {
                        hideLoading()
                        hideAppSkeleton()
                        // Only the first element of the response array is read for status, message
                        // and data.
                        if (response[0].status == 200) {
                            //before load previous data, clear the exist data from the list
                            arrListOrder.clear()
                            // Null data and an empty data list both lead to the empty page.
                            if (response[0].data != null && response[0].data!!.isNotEmpty()) {
                                rvOrderListing.visibility = View.VISIBLE
                                linNoResult.visibility = View.GONE
                                response[0].data?.let { arrListOrder.addAll(it) }
                            } else {
                                emptyPage()
                            }
                            // This runs even when the list is left empty, so rows from an earlier
                            // load are removed from the screen.
                            orderListingAdapter?.notifyDataSetChanged()
                        } else {
                            emptyPage()
                            // A null message shows an empty snackbar text.
                            Global.showSnackBar(this, response[0].message ?: "", relMain)
                        }
                    } else {
                        emptyPage()
                        hideLoading()
                        hideAppSkeleton()
                        Global.showSnackBar(this, resources.getString(R.string.error), relMain)
                    }
                }, { e: Throwable? ->
                    hideLoading()
                    hideAppSkeleton()
                    Global.showSnackBar(this, resources.getString(R.string.error), relMain)
                })
        } else hideLoading()
    }

    private fun emptyPage() {
        rvOrderListing.visibility = View.GONE
        linNoResult.visibility = View.VISIBLE
        txtEmptyMsgTitle.text = resources.getString(R.string.empty_order_title)
        txtEmptyMsgNote.text = resources.getString(R.string.empty_order_message)
        txtGotoButton.text = resources.getString(R.string.go_shopping)
    }

    private fun hideLoading() {
        // Loads that are not refreshes end by hiding the progress dialog. isFromRefresh is left
        // false.
        if (!isFromRefresh) {
            hideProgressDialog()
        } else {
            // The flag is reset only while the spinner is still running.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            }
        }
    }

    /* Click Listeners */
    private val orderListingInterface = object : OrderListingInterface {
        // Only the "orderdetail" type does anything; any other type is ignored. position indexes
        // arrListOrder, which is the list the adapter draws rows from.
        override fun onOrderClick(type: String, position: Int) {
            when (type) {
                "orderdetail" -> {
                    val intent = Intent(this@OrderListingActivity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", arrListOrder.get(position)?.order_id)
                    // The screen is started for a result so a cancellation there can refresh this
                    // list.
                    startActivityForResult(intent, ORDER_DETAILS_REQUEST);
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a plain back press, leaves the list unchanged. Because this is
        // not a refresh, the reload shows the skeleton.
        if (requestCode == ORDER_DETAILS_REQUEST && resultCode == CANCEL_ORDER_RESULT) {
            orderListing()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing every load stops the subscribe callbacks from touching views after this
        // activity is destroyed.
        disposables.dispose()
    }
}
