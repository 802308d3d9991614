/*
 * Loads a gift card product's id and price list from the server, lets the user pick one amount
 * from a bottom-sheet wheel, collects recipient, email, sender and message, and posts them as an
 * add-to-cart request before opening checkout review. onCreate sets up the views and then calls
 * giftCardDetail, whose response goes through setData to fill strProductID, strParentID and
 * arrListPrices. openAmountPicker reads arrListPrices and sets strAmount, and addToCartOnline
 * sends all of these fields together. One disposable field holds whichever request was started
 * last, and onDestroy disposes it.
 */
package com.melrolix.miniso.giftcard.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockResponseModel
import com.melrolix.miniso.checkout.activity.CheckoutReviewActivity
import com.melrolix.miniso.giftcard.model.GiftCardDataModel
import com.melrolix.miniso.giftcard.model.GiftCardPriceModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.WheelView
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_gift_card.*

class GiftCardActivity : BaseActivity() {
    // Each request assigns its subscription here, replacing the previous reference, so onDestroy
    // can dispose only the one stored last.
    private var disposable: Disposable? = null
    // Filled by setData and read by the picker, where wheel position i maps back to element i;
    // null entries are allowed and give a null amount.
    private val arrListPrices = ArrayList<GiftCardPriceModel?>(0)
    private var strParentID: String = ""
    private var strProductID: String = ""
    private var strSenderName: String = ""
    private val requestCodeGiftCard: Int = 890
    // Raw amount of the chosen price model, not the currency-formatted text shown in edtAmount; it
    // is empty until Done is pressed in the picker, and it is the value sent to the cart.
    private var strAmount: String = ""

    // giftCardDetail runs last, after listeners exist, so the picker works as soon as prices
    // arrive; before that it shows nothing.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_card)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        giftCardDetail()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.gift_card)
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        // The result always contains the joining space, so edtSender is never empty at start and
        // the sender check fails only if the user clears the field.
        strSenderName = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FIRST_NAME) + " " +
            Global.getStringFromSharedPref(this, Constants.PREFS_USER_LAST_NAME)
        edtSender.setText(strSenderName)

        // For any language other than English, the amount arrow is turned 270 degrees.
        if (!Global.isEnglishLanguage(this)) {
            imgAmountArrow.rotation = 270.0f
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtRecipientLabel.typeface = Global.fontMedium
        txtRecipientEmailLabel.typeface = Global.fontMedium
        txtAmountLabel.typeface = Global.fontMedium
        txtSenderLabel.typeface = Global.fontMedium
        txtMessageLabel.typeface = Global.fontMedium

        edtRecipient.typeface = Global.fontRegular
        edtRecipientEmail.typeface = Global.fontRegular
        edtAmount.typeface = Global.fontRegular
        edtSender.typeface = Global.fontRegular
        edtMessage.typeface = Global.fontRegular

        txtPurchase.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // Checks run in this order, and only the first failure is shown; the request is sent only
        // when amount, email presence and format, recipient and sender all pass.
        txtPurchase.setOnClickListener {
            if (edtAmount.text.isNullOrEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.error_amount), linMainHolder)
            }
            else if (edtRecipientEmail.text.isNullOrEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.empty_recipient_email), linMainHolder)
            }
            else if (!Global.isValidEmail(edtRecipientEmail.text)) {
                Global.showSnackBar(this, resources.getString(R.string.error_recipient_email), linMainHolder)
            }
            else if (edtRecipient.text.isNullOrEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.error_recipient), linMainHolder)
            }
            else if (edtSender.text.isNullOrEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.empty_sender_name), linMainHolder)
            }
            else {
                addToCartOnline()
            }
        }

        // Tapping the amount field opens the picker, which fills edtAmount and strAmount.
        edtAmount.setOnClickListener {
            openAmountPicker()
        }
    }

    /** Open amount picker **/
    private fun openAmountPicker() {

        // The dialog cannot be cancelled by touching outside or pressing back, so only Cancel or
        // Done closes it.
        val dialogView: View = layoutInflater.inflate(R.layout.layout_bottom_dialog_attribute, null)
        val mBottomSheetDialog = BottomSheetDialog(this)
        mBottomSheetDialog.setContentView(dialogView)
        mBottomSheetDialog.setCanceledOnTouchOutside(false)
        mBottomSheetDialog.setCancelable(false)

        val wheelView = dialogView.findViewById<WheelView>(R.id.wheelView)
        val tvDone = dialogView.findViewById<TextView>(R.id.txtDone)
        val tvCancel = dialogView.findViewById<TextView>(R.id.txtCancel)

        tvCancel.typeface = Global.fontMedium
        tvDone.typeface = Global.fontMedium

        /** init value */
        val arrListValues = ArrayList<String>()
        // Builds display strings in the same order as arrListPrices; for example, amounts "50" and
        // "100" give two formatted entries, and choosing the second sets strAmount to "100".
        for (index in 0 until arrListPrices.size) {
            val priceModel = arrListPrices[index]
            arrListValues.add(Global.setPriceWithCurrency(this, priceModel?.amount))
        }

        // When no prices are loaded (request not finished, failed or empty), the dialog is never
        // shown and the tap has no visible effect.
        if (arrListValues.isNotEmpty()) {
            wheelView.setItems(arrListValues)
            tvCancel.setOnClickListener {
                mBottomSheetDialog.dismiss()
            }

            tvDone.setOnClickListener {
                mBottomSheetDialog.dismiss()
                // The same seletedIndex indexes both lists, which works only because they were
                // built in parallel above.
                val pickerModel = arrListPrices[wheelView.seletedIndex]
                strAmount = pickerModel?.amount ?: ""
                edtAmount.setText(arrListValues[wheelView.seletedIndex])
            }

            mBottomSheetDialog.show()
        }
    }

    /** get gift card info **/
    private fun giftCardDetail() {
        // A status of 0 means no connection; then no request is made and no message is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            /** show progress dialog **/
            showProgressDialog("")

            disposable = Global.getApiService().giftCardDetail("giftcard/" +
                    Global.getUserID(this) + "?lang=" + Global.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // The response is a list and only its first element is read; the progress
                    // dialog is hidden on every path, including the error callback.
                    if (!it.isNullOrEmpty()) {
                        /** hide progress dialog **/
                        hideProgressDialog()

                        /** get value **/
                        val modelResponse = it[0]

                        // scrollView is made visible only here, on a 200 status.
                        if (modelResponse.status != null && modelResponse.status == 200) {
                            scrollView.visibility = View.VISIBLE

                            /** set product info **/
                            setData(modelResponse.data)
                        }
                        else {
                            // A null or empty server message gives an empty snackbar.
                            Global.showSnackBar(this, if (!modelResponse.message.isNullOrEmpty()) modelResponse.message else "",
                                linMainHolder)
                        }

                    } else {
                        /** hide progress dialog **/
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    /** hide progress dialog **/
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    /** set data to views **/
    private fun setData(modelData: GiftCardDataModel?) {
        // The same id is used as both product id and parent id in the cart request.
        strProductID = modelData?.id.orEmpty()
        strParentID = modelData?.id.orEmpty()

        /** set prices **/
        if (!modelData?.prices.isNullOrEmpty()) {
            arrListPrices.addAll(modelData?.prices!!)
        }
    }

    /** add to cart online **/
    private fun addToCartOnline() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {

            /** show progress dialog **/
            showProgressDialog("")

            /** send value **/
            val jsonObject = JsonObject()
            // The gift fields are gathered into one JSON object, turned into a string and passed
            // as the last argument of AddToCartModel.
            jsonObject.addProperty("amount", strAmount)
            jsonObject.addProperty("email", edtRecipientEmail.text.toString())
            jsonObject.addProperty("from", edtSender.text.toString())
            jsonObject.addProperty("message", edtMessage.text.toString())
            jsonObject.addProperty("to", edtRecipient.text.toString())

            // Arguments in order: product id, user id, the fixed string "1", parent id and the
            // JSON text of the gift fields.
            val modelAddToCart: AddToCartModel = AddToCartModel(strProductID, Global.getUserID(this), "1",
                strParentID, jsonObject.toString())

            /** pass values **/
            val requestModel: AddToCartRequestModel = AddToCartRequestModel(modelAddToCart)

            disposable = Global.getApiService().addGiftCardToCartApi("addtocart?lang=" + Global.getLanguage(this), requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    if (!it.isNullOrEmpty()) {
                        /** hide progress dialog **/
                        hideProgressDialog()

                        /** get value **/
                        val modelResponse: CheckItemStockResponseModel = it

                        // On status 200, the first element's data is passed to
                        // CheckoutReviewActivity under "checkoutData", together with the flag
                        // "isFromGiftCard" = "yes"; this screen stays on the back stack.
                        if (modelResponse[0].status != null && modelResponse[0].status == 200) {
                            val intentCheckoutReview = Intent(this, CheckoutReviewActivity::class.java)
                            intentCheckoutReview.putExtra("checkoutData", modelResponse[0].data)
                            intentCheckoutReview.putExtra("isFromGiftCard", "yes")
                            startActivity(intentCheckoutReview)
                        }
                        else {
                            // The message is checked for null and empty before the non-null
                            // assertion is used; otherwise an empty string is shown.
                            Global.showSnackBar(this, if (!modelResponse[0].message.isNullOrEmpty())
                                modelResponse[0].message!! else "", linMainHolder)
                        }

                    } else {
                        /** hide progress dialog **/
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    /** hide progress dialog **/
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // Disposing the stored subscription stops its callbacks from touching views after the activity
    // is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
