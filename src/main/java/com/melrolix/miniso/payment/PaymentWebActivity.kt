/*
 * Shows an order's payment page in a WebView and turns the gateway's final redirect into an order
 * confirmation. onCreate sets up the toolbar, then reads the order, checkout summary, payment
 * title and gift-card flag from the launching intent, loads the order's payment URL and installs a
 * WebViewClient. When the WebView is about to navigate to the order's success or failure URL, the
 * client packs that URL's query parameters into JSON, hands them with the order data to
 * OrderConfirmationActivity and closes this screen. Back and the toolbar arrow ask whether to
 * cancel; confirming posts a revert-order request, whose subscription is disposed in onDestroy.
 */
package com.melrolix.miniso.payment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.checkout.activity.OrderConfirmationActivity
import com.melrolix.miniso.checkout.model.CancelOrderRequestModel
import com.melrolix.miniso.checkout.model.PlaceOrderDataModel
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class PaymentWebActivity : BaseActivity() {
    /**
     * Stays null when the "orderInfo" extra is missing or is another type; isRedirectTo then gets
     * null targets and never matches, so no redirect is intercepted.
     */
    private var orderInfo: PlaceOrderDataModel? = null
    private var disposable: Disposable? = null
    /**
     * Passed on unchanged as the "paymentMethod" extra of the confirmation intent.
     */
    private var strPaymentTitle = ""
    /**
     * Becomes true only when the intent's "isFromGiftCard" string is exactly "yes"; only then is
     * the flag forwarded.
     */
    private var isFromGiftCard = false
    /**
     * Assigned in initializeFields, before the WebView client that puts it into the confirmation
     * intent is created.
     */
    private lateinit var checkoutData: CheckItemStockDataModel

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_payment_web)
        initializeToolbar()
        // Opens the progress dialog that the client's onPageFinished later hides, so it must run
        // before the page can finish loading.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text =
            resources.getString(R.string.payment_gateway)
        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader),
            findViewById(R.id.txtToolbarHeader)
        )
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun initializeFields() {
        AppController.instance.setLocale()
        showProgressDialog("")
        val orderData = intent.getSerializableExtra("orderInfo");
        orderInfo = if (orderData is PlaceOrderDataModel) {
            orderData
        } else {
            null
        }
        checkoutData = intent.getSerializableExtra("orderSummaryData") as CheckItemStockDataModel

        if (intent.hasExtra("paymentMethod")) {
            // If the key is present but holds no string, toString on the null result stores the
            // text "null".
            strPaymentTitle = intent.extras?.getString("paymentMethod").toString()
        }
        if (intent.hasExtra("isFromGiftCard")) {
            if (intent.getStringExtra("isFromGiftCard") == "yes") {
                isFromGiftCard = true
            }
        }

        val gson = GsonBuilder().disableHtmlEscaping().create()
        val quotedUrl: String = gson.toJson(orderInfo?.payment_url)
        val url = quotedUrl.replace("\"", "", false)
        findViewById<WebView>(R.id.wvPayment).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.wvPayment).settings.useWideViewPort = true
        findViewById<WebView>(R.id.wvPayment).settings.javaScriptEnabled = true
        // Without multiple windows, a link or script that opens a new window loads in this
        // WebView, where the success and failure redirects are caught.
        findViewById<WebView>(R.id.wvPayment).settings.setSupportMultipleWindows(false)
        findViewById<WebView>(R.id.wvPayment).settings.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<WebView>(R.id.wvPayment).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.wvPayment).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.wvPayment).settings.loadWithOverviewMode = true

        // loadUrl only starts the load; the client is assigned in handleWebView right after, in
        // the same main-thread call.
        findViewById<WebView>(R.id.wvPayment).loadUrl(url)
        handleWebView()
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun handleWebView() {

        findViewById<WebView>(R.id.wvPayment).webViewClient = object : WebViewClient() {
            // Returning true cancels the navigation and runs the hand-off below; returning false
            // lets the WebView load the URL as usual.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isRedirectTo(url, orderInfo?.success_url) || isRedirectTo(url, orderInfo?.failure_url)) {

                    findViewById<WebView>(R.id.wvPayment).visibility = View.VISIBLE

                    val urlParts: Array<String> = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val strFailedCheck = urlParts[0].trim({ it <= ' ' })

                    strFailedCheck.equals(orderInfo?.failure_url, ignoreCase = true)

                    // Query parameters of the redirect URL are passed on as payment details
                    val jsonObject = JSONObject()
                    // With no query part the object stays empty and "{}" is sent as the payment
                    // detail.
                    if (urlParts.count() > 1) {
                        val queryPairs: Array<String> = urlParts[1].split(
                            "&".toRegex()
                        ).dropLastWhile { it.isEmpty() }.toTypedArray()

                        for (pairIndex in queryPairs.indices) {
                        // Each pair is split on '='; "result=OK" puts "result":"OK" into the
                        // object, and values are stored without URL-decoding.
                        val keyAndValue: Array<String> = queryPairs[pairIndex]
                            .split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                            try {
                                // A pair with no '=' or an empty value leaves one element, so
                                // index 1 throws and the generic catch skips just that pair.
                                jsonObject.put(keyAndValue[0], keyAndValue[1])
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {

                            }

                        }
                    }


                    // Success and failure redirects build the same intent; only the forwarded
                    // paymentDetail and orderInfo tell them apart.
                    val intent = Intent(this@PaymentWebActivity, OrderConfirmationActivity::class.java)
                    intent.putExtra("orderSummaryData", checkoutData)
                    intent.putExtra("orderInfo", orderInfo)
                    intent.putExtra("paymentDetail", jsonObject.toString())
                    intent.putExtra("paymentMethod", strPaymentTitle)
                    intent.putExtra("isFromVisaKNET", "yes")
                    intent.putExtra("cod_charges", "")
                    if (isFromGiftCard) intent.putExtra("isFromGiftCard", "yes")
                    startActivity(intent)
                    // Finishing removes the gateway page from the back stack, so Back on the
                    // confirmation screen does not return to it.
                    finish()

                    return true
                } else {
                    return false
                }


            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            // Runs for every page the gateway loads; hiding an already hidden dialog again is what
            // each later call does.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgressDialog()
                findViewById<WebView>(R.id.wvPayment).visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // The page is made visible even on a load error, so whatever partial content the
                // gateway returned stays reachable beside the snackbar, which only the page itself
                // failing shows.
                findViewById<WebView>(R.id.wvPayment).visibility = View.VISIBLE
                // A null request counts as a main-frame failure, since only an explicit false
                // skips the snackbar.
                if (request?.isForMainFrame != false) Global.showSnackBar(this@PaymentWebActivity,resources.getString(R.string.payment_process_failed),findViewById<LinearLayout>(R.id.linMainHolder) )
            }

        }
    }

    //-------------------------------------------------------------------------
    private fun isRedirectTo(url: String, target: String?): Boolean {
        if (target.isNullOrEmpty()) return false
        if (!url.startsWith(target, ignoreCase = true)) return false
        if (url.length == target.length || target.endsWith("/")) return true
        val next = url[target.length]
        return next == '?' || next == '#' || next == '&' || next == '/'
    }

    //-------------------------------------------------------------------------
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.getFontNavBar()
    }

    //-------------------------------------------------------------------------
    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly; leaving goes through the
        // cancel dialog.
        showRevertOrderDialog()
    }

    //-------------------------------------------------------------------------
    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            showRevertOrderDialog()
        }
    }

    private fun showRevertOrderDialog() {
        Global.showAlert(this,
            getString(R.string.are_you_sure),
            getString(R.string.you_want_to_cancel_order),
            getString(R.string.yes),
            getString(R.string.no),
            object : AlertDialogInterface {
                override fun onClick() {
                    // Confirming the alert runs the revert request; this activity stays open until
                    // that request reports status 200.
                    revertStockApi()
                }
            })
    }

    //-------------------------------------------------------------------------
    private fun revertStockApi() {
        // When getConnectivityStatus returns 0, nothing is sent and no message is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // order_id is null when orderInfo was absent, and that null is sent as it is.
            val model = CancelOrderRequestModel(Global.getUserID(this), orderInfo?.order_id)
            // The request runs on the IO scheduler and results are observed on the main thread, so
            // the snackbar and finish calls run on the UI thread.
            disposable = Global.apiService.cancelOrderApi("revertOrder?lang=" + Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressDialog()
                        if (!response.isNullOrEmpty()) {
                            // Only the first element of the response list is checked; status 200
                            // closes this screen, and any other status shows that element's
                            // message, or an empty text if it has none.
                            if (response[0]?.status == 200) {
                                finish()
                            } else {
                                Global.showSnackBar(
                                    this, response[0]?.message ?: "",
                                    findViewById(R.id.linMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                this, resources.getString(R.string.error),
                                findViewById(R.id.linMainHolder)
                            )
                        }
                    },
                    { error ->
                        hideProgressDialog()
                        // Network or parsing failures keep the user on the payment page with a
                        // generic error.
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            findViewById(R.id.linMainHolder)
                        )
                    }
                )
        }
    }
    //------------------------------------------------------------------
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending response from calling hideProgressDialog, showSnackBar or
        // finish on a destroyed activity.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
