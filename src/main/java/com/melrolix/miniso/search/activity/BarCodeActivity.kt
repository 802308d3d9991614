/*
 * Lets the user look up a product by barcode, either by scanning with the camera or by typing the
 * code. In camera mode, a decoded code is sent back to the calling activity and the screen closes.
 * In keyboard mode, the code goes to the search API, and a match opens the product detail screen.
 * The isCamera flag is set by the two mode buttons and decides which path a result takes, while
 * isLoding and progressDialog track the one loading dialog. The camera runs between onResume and
 * onPause, and the pending request is disposed in onDestroy.
 */
package com.melrolix.miniso.search.activity

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.zxing.Result
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.search.model.SearchRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_barcode_scanner.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarCodeActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null
    /**
     * Passed to setResult as the result code, not as a request code, so the caller receives 300
     * when a scan succeeds.
     */
    private var requestBarCodeScanner = 300
    private var progressDialog: Dialog? = null
    private var skeletonProgressDialog: Dialog? = null
    private var disposable: Disposable? = null
    /**
     * True while the loading dialog is up; scanBarcodeApiCall checks it so that a second call does
     * not open another dialog.
     */
    private var isLoding = false
    /**
     * Starts as true to match the camera frame shown first; handleResult ignores scans while it is
     * false.
     */
    private var isCamera = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()

    }



    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.scan_barcode)
        Global.setBackArrowColor(this, ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)

    }
    private fun initializeFields() {

        mScannerView = ZXingScannerView(this)
        // The scanner view is built in code and placed in the camera frame, so its camera is
        // started and stopped by onResume and onPause below.
        content_camera.addView(mScannerView)
        mScannerView?.setBorderColor(resources.getColor(R.color.white))
    }
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.getFontNavBar()
        txtKeyboard.typeface = Global.getFontRegular()
        txtCamera.typeface = Global.getFontRegular()
        edtBarcode.typeface = Global.getFontBold()
        txtScanTheBarcode.typeface = Global.getFontMedium()
    }
    private fun onClickListeners() {
        linBackArrow.setOnClickListener {

            onBackPressed()
        }

        linKeyboard.setOnClickListener {
            isCamera = false
            imgCamera.alpha = 0.7f
            imgKeyboard.alpha = 1f
            txtCamera.alpha = 0.7f
            txtKeyboard.alpha = 1f
            frameCamera.visibility = View.GONE
            frameKeyboard.visibility = View.VISIBLE
            // The camera is stopped while typing, but onResume starts it again, which is why
            // handleResult also checks isCamera.
            mScannerView?.stopCamera()

        }
        linCamera.setOnClickListener {
            Global.hideKeyboardView(this, edtBarcode)
            isCamera = true
            imgCamera.alpha = 1f
            imgKeyboard.alpha = 0.7f
            txtCamera.alpha = 1f
            txtKeyboard.alpha = 0.7f
            frameCamera.visibility = View.VISIBLE
            frameKeyboard.visibility = View.GONE
            // The handler is set again before the camera starts, the same as in onResume.
            mScannerView?.setResultHandler(this)
            mScannerView?.startCamera()
        }
        edtBarcode.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty input sends no request, but the listener still returns true, so the search
                // key press is consumed.
                if (edtBarcode.text != null && edtBarcode.text.isNotEmpty()) {
                    scanBarcodeApiCall(edtBarcode.text.toString())
                }
                true
            } else {
                false
            }
        }
        edtBarcode.addTextChangedListener(object : TextWatcher {
            // Clearing the field after a failed lookup brings the length to 0, so it does not
            // start another search.
            override fun afterTextChanged(s: Editable?) {
                // search automatically once a full 13-digit code has been typed
                if (s?.length == 13) {
                    scanBarcodeApiCall(edtBarcode.text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun handleResult(rawResult: Result?) {
        if (isCamera) {
            playSoundOnCapture()
            val intent = Intent()
            // The decoded text goes back under the key strBarcode; the search API is never called
            // in camera mode.
            intent.putExtra("strBarcode", rawResult?.text.toString())
            setResult(requestBarCodeScanner, intent)
            finish()
        }

    }

    private fun playSoundOnCapture() {
        // Each capture creates its own player, which is released once playback ends.
        val mp = MediaPlayer.create(this, R.raw.beep)
        mp.start()
        mp.setOnCompletionListener {
            mp.release()
        }
    }

    /*******************************************************************************************************************************************************
     * API
     **************************************************************************************************************************************************/
    private fun scanBarcodeApiCall(strBarcode: String) {
        // With no connection (status 0), nothing happens: no dialog, no request and no message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            if (!isLoding) {
                showProgressDialog("")
            }
            // The barcode goes in the second constructor argument, and the first is passed empty.
            val requestModel = SearchRequestModel("", strBarcode)

            // The request runs on the io scheduler and the results come back on the main thread,
            // where views and dialogs are changed; the Disposable is kept for onDestroy.
            disposable = Global.getApiService()
                .searchApi("search?lang=" + Global.getLanguage(this), requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    // Only the first response item is read; a null or empty list is shown as an
                    // error, not as "no match".
                    if (response != null && response.isNotEmpty()) {
                        if (response[0].data != null && response[0].data!!.isNotEmpty()) {
                            val intent = Intent(this, ProductDetailActivity::class.java)
                            // The first product is used: data of [A, B] opens A, and a null id is
                            // sent as an empty string.
                            val id =  if (response[0].data?.get(0)?.id != null) response[0].data?.get(0)?.id
                            else ""

                            intent.putExtra("productID", id)
                            startActivity(intent)

                        } else {
                            // When the first item holds no products, the barcode is reported as
                            // invalid and the field is cleared for another try.
                            showBarcodeErrorAlert()
                            edtBarcode.setText("")

                        }
                    } else {
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            linMainHolder
                        )
                    }


                }, { e ->
                    hideProgressDialog()
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        linMainHolder
                    )
                })
        }
    }


    private fun showBarcodeErrorAlert() {
        // Hides any dialog still showing, so the alert does not appear under the loading overlay.
        hideProgressDialog()
        Global.showAlert(
            this,
            getString(R.string.invalid_barcode),
            getString(R.string.no_match_found),
            getString(R.string.retry),
            getString(R.string.ok),
            object : AlertDialogInterface {
                override fun onClick() {
                    // The dialog callback also clears the field, which leaves it at length 0 and
                    // starts no search.
                    edtBarcode.setText("")

                }
            })
    }

    override fun onResume() {
        super.onResume()
        mScannerView?.setResultHandler(this)
        mScannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from changing views or starting an activity after the
        // screen is gone.
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
    }

    override fun showProgressDialog(type: String) {
        isLoding = true
        val dialogView: View
        // The type picks the layout: "B" for the bottom bar, "F" for full screen, and any other
        // value, such as the one scanBarcodeApiCall passes, for the default layout.
        if (type == "B") {
            dialogView = layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
        } else if (type == "F") {
            dialogView = layoutInflater.inflate(R.layout.dialog_loading_full_screen, null)
        } else {
            dialogView = layoutInflater.inflate(R.layout.dialog_loading, null)
        }

        // findViewById can return null, so the font is set only when the inflated layout contains
        // txtLoading.
        val txtLoading: TextView? = dialogView.findViewById(R.id.txtLoading)
        txtLoading?.setTypeface(Global.getFontBold())
        progressDialog = Dialog(this, R.style.MyTheme)

        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(dialogView)
        progressDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // On API 23 and later, the system UI flags of the decor view are reset before the status
        // bar colour is set.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = progressDialog?.getWindow()?.getDecorView()
            decorView?.setSystemUiVisibility(0)
        }
        progressDialog?.window?.setStatusBarColor(resources.getColor(R.color.red_color_toolbar))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
            // The dialog is made non-cancelable, so the overlay stays until hideProgressDialog
            // runs from the API callback or the error alert.
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
    }

    override fun hideProgressDialog() {
        isLoding = false
        // isLoding is reset even when no dialog is showing; the reference is set to null only
        // after a dismiss.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

}
