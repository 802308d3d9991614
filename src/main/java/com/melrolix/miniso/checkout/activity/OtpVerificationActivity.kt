/*
 * Collects a four-digit one-time code for an already placed order, then either forwards the order
 * to OrderConfirmationActivity or asks the server to revert it. initializeFields reads the order,
 * checkout data and phone from the intent. It also starts a 60-second countdown that keeps "send
 * again" disabled and wires four single-character fields into one chain. The shared TextWatcher
 * and OnKeyListener move focus along that chain, and filling the fourth field triggers
 * verifyPhoneCode. The fields timer and disposable are shared by every network call and the
 * countdown, and onDestroy cancels both.
 */
package com.melrolix.miniso.checkout.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.checkout.fragment.CodPhoneEditBottomSheet
import com.melrolix.miniso.checkout.model.CancelOrderRequestModel
import com.melrolix.miniso.checkout.model.CancelOrderResponseModel
import com.melrolix.miniso.checkout.model.PlaceOrderDataModel
import com.melrolix.miniso.checkout.model.SendOtpRequestModel
import com.melrolix.miniso.checkout.model.SendOtpResponseModel
import com.melrolix.miniso.checkout.model.VerifyOtpRequestModel
import com.melrolix.miniso.checkout.model.VerifyOtpResponseModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otp_verification.*
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class OtpVerificationActivity : BaseActivity(), TextWatcher, View.OnKeyListener {

    /**
     * Holds only the most recent subscription. Each API call overwrites it, so onDestroy disposes
     * just the last request started.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned only in initializeFields. Its order_id is read by every request, and the whole
     * object is passed on to the confirmation screen.
     */
    private lateinit var orderInfo : PlaceOrderDataModel
    private lateinit var checkoutData : CheckItemStockDataModel
    /**
     * Becomes true only when the extra equals exactly "yes". It is passed on unchanged when
     * verification succeeds.
     */
    private var isFromGiftCard : Boolean = false // check if gift card

    /**
     * Starts from the order's telephone and phone_code and is replaced by editPhoneNo. Both send
     * calls read the current values.
     */
    private var strPhoneNo : String = ""
    private var strPhoneCode : String = ""
    /**
     * The COD charge and payment title are not used here beyond being forwarded as extras to
     * OrderConfirmationActivity.
     */
    private var strCodCharge : String = ""
    private var strPaymentTitle : String = ""
    /**
     * The last countdown built, kept so the next build and onDestroy can cancel it.
     */
    private var timer : CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)

        initializeToolbar()
        // Views are bound and listeners attached here, before fonts and click handlers are set up.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.otp_verification)


        Global.setBackArrowColor(this,
            findViewById<ImageView>(R.id.ivArrow),
            findViewById<LinearLayout>(R.id.linBackArrow),
            findViewById<ImageView>(R.id.ivToolbarHeader),
            findViewById<TextView>(R.id.txtToolbarHeader))

    }

    /**
     * The try wraps only the intent reads. The view setup after it always runs, so if an extra is
     * missing the phone labels show whatever the strings held before the failure.
     */
    private fun initializeFields() {
        try {
            // check if is from gift card
            if (intent.hasExtra("isFromGiftCard") && intent.getStringExtra("isFromGiftCard") == "yes"){
                isFromGiftCard = true
            }

            // get payment method
            if (intent.hasExtra("paymentMethod")){
                // Calling toString() on a nullable String turns a null value into the text "null",
                // not an empty string.
                strPaymentTitle = intent.extras?.getString("paymentMethod").toString()
            }

            // get data from intent
            checkoutData = intent.getSerializableExtra("orderSummaryData") as CheckItemStockDataModel
            if (intent.hasExtra("codCharges")){
                strCodCharge = intent.getStringExtra("codCharges").toString()
            }
            orderInfo = intent.getSerializableExtra("orderInfo") as PlaceOrderDataModel
            strPhoneNo = orderInfo.telephone ?: ""
            strPhoneCode = orderInfo.phone_code ?: ""
        } catch (ex : Exception){
        }

        txtPhoneCode.text = "$strPhoneCode - "
        txtPhoneNo.text = resources.getString(R.string.phone_no_underline,strPhoneNo)

        // The first countdown starts on entry, so resending is blocked for the first 60 seconds.
        startTimerResendOtp().start()


        // send otp again
        txtSendAgain.setOnClickListener {
            edtTextOne.text = null
            edtTextTwo.text = null
            edtTextThree.text = null
            edtTextFour.text = null
            resendOtpApi()
        }

        edtTextOne.addTextChangedListener(this)
        edtTextTwo.addTextChangedListener(this)
        edtTextThree.addTextChangedListener(this)
        edtTextFour.addTextChangedListener(this)

        edtTextOne.setOnKeyListener(this)
        edtTextTwo.setOnKeyListener(this)
        edtTextThree.setOnKeyListener(this)
        edtTextFour.setOnKeyListener(this)

        // Only the first field starts enabled. afterTextChanged enables each next field once the
        // one before it holds a character, and nothing disables them again.
        edtTextTwo.isEnabled = false
        edtTextThree.isEnabled = false
        edtTextFour.isEnabled = false

    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtTitle.typeface = Global.fontMedium
        txtPhoneCode.typeface = Global.fontMedium
        txtPhoneNo.typeface = Global.fontMedium

        edtTextOne.typeface = Global.fontRegular
        edtTextTwo.typeface = Global.fontRegular
        edtTextThree.typeface = Global.fontRegular
        edtTextFour.typeface = Global.fontRegular

        txtTimer.typeface = Global.fontBold
        txtNoOtpDesc.typeface = Global.fontRegular
        txtSendAgain.typeface = Global.fontBold
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }

        // edit phone number
        findViewById<ImageView>(R.id.imgEdit).setOnClickListener {

            // The bottom sheet gets the current phone and code as arguments. editPhoneNo is public
            // so new values can be pushed back into this activity.
            val codBottomSheetFragment = CodPhoneEditBottomSheet().newInstance()
            val args = Bundle()
            args.putString("phone",strPhoneNo)
            args.putString("phoneCode",strPhoneCode)
            codBottomSheetFragment.arguments = args

            codBottomSheetFragment.show(supportFragmentManager, "Bottom Sheet")
        }
    }


    /**
     * Each call cancels the last timer and builds a new one. Callers must call start() on it.
     */
    private fun startTimerResendOtp(): CountDownTimer {
        // Cancelling first stops two countdowns from both writing txtTimer and toggling
        // txtSendAgain. The returned timer is not yet running.
        timer?.cancel()
        // Runs 60000 ms and ticks every 1000 ms. For example, with 42300 ms left the label shows
        // "00:42".
        return object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // set text on every tick
                txtTimer.text = Global.arabicToEnglish(timeString(millisUntilFinished))
                txtTimer.visibility = View.VISIBLE
                // The button is disabled again on every tick, not just once, so it stays off for
                // the whole countdown.
                txtSendAgain.isEnabled = false
                txtSendAgain.setTextColor(resources.getColor(R.color.hint_color))
            }

            override fun onFinish() {
                txtSendAgain.isEnabled = true
                txtSendAgain.setTextColor(resources.getColor(R.color.primary_text_color))
                txtTimer.visibility = View.INVISIBLE
            }
        }.also { timer = it }
    }

    /**
     * Minutes are fixed at "00" because the countdown never exceeds 60 seconds. For example, 5400
     * ms gives toSeconds = 5 and "00:05".
     */
    private fun timeString(
        millisUntilFinished: Long
    ): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        return String.format(
            Locale.getDefault(),
            "00:%02d", seconds)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * One watcher serves all four fields and cannot tell which field changed, so it checks every
     * field in order. When the changed text has one character, each filled field enables and
     * focuses the next. Because the checks run in sequence, focus ends after the last filled
     * field. Any one-character change made while all four fields hold text calls verifyPhoneCode.
     * When the changed text is empty, the checks run backwards, and after clearAllFields focus
     * ends on field one.
     */
    override fun afterTextChanged(edtText: Editable?) {
        if (edtText!!.length == 1){
            if (edtTextOne.text.length == 1)  {
                edtTextTwo.isEnabled = true
                edtTextTwo.requestFocus()
            }
            if (edtTextTwo.text.length == 1)  {
                edtTextThree.isEnabled = true
                edtTextThree.requestFocus()
            }
            if (edtTextThree.text.length == 1)  {
                edtTextFour.isEnabled = true
                edtTextFour.requestFocus()
            }
            if (edtTextFour.text.length == 1) {
                // verify code
                verifyPhoneCode()
            }
        } else if (edtText.isEmpty()){
            if (edtTextFour.text.isEmpty()) {
                edtTextThree.requestFocus()
            }
            if (edtTextThree.text.isEmpty()) {
                edtTextTwo.requestFocus()
            }
            if (edtTextTwo.text.isEmpty()) {
                edtTextOne.requestFocus()
            }
        }
    }

    /**
     * Delete on an already empty field causes no text change, so the watcher never sees it. This
     * listener moves focus to the previous field instead. Returning false lets the default key
     * handling still run.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (view === edtTextFour) {
                if (edtTextFour.text.isEmpty())
                    edtTextThree.requestFocus()
            } else if (view === edtTextThree) {
                if (edtTextThree.text.isEmpty())
                    edtTextTwo.requestFocus()
            } else if (view === edtTextTwo) {
                if (edtTextTwo.text.isEmpty())
                    edtTextOne.requestFocus()
            }
        }
        return false
    }

    /**
     * Each null assignment fires afterTextChanged with empty text. The final requestFocus makes
     * sure field one is focused whatever order those callbacks took.
     */
    private fun clearAllFields() {
        edtTextOne.text = null
        edtTextTwo.text = null
        edtTextThree.text = null
        edtTextFour.text = null

        edtTextOne.requestFocus()
    }

    /**
     * Updates both the labels and the values the next send request uses. It does not send a new
     * code itself.
     */
    fun editPhoneNo (phone: String, code : String){
        txtPhoneNo.text = resources.getString(R.string.phone_no_underline,phone)
        txtPhoneCode.text = "$code - "
        strPhoneNo = phone
        strPhoneCode = code
    }

    // send otp api
    fun sendOtp (){
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            val model = SendOtpRequestModel(orderInfo.order_id ?: "",strPhoneNo,strPhoneCode)
            disposable = Global.getApiService().sendOtp("sendOtp?lang=${Global.getLanguage(this)}",model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: SendOtpResponseModel ->
                    hideProgressDialog()
                    // success response
                    if (!response.isNullOrEmpty()) {
                        // Only the first element of the response list is checked. Status 200
                        // clears the fields and restarts the countdown, and any other status shows
                        // the server message.
                        if (response[0].status != null && response[0].status == 200){
                            clearAllFields()
                            startTimerResendOtp().start()

                        } else {
                            Global.showSnackBar(this, response[0].message ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                        }

                    } else {
                        // error response
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                    }

                }, { thr: Throwable ->
                    // api fail response
                    hideProgressDialog()
                    // A failed request also clears the fields, so the user types the code again
                    // from field one.
                    clearAllFields()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                })
        }
    }


    // resend otp api
    private fun resendOtpApi (){
        // With status 0 from NetworkUtil, the call is silently skipped and the fields already
        // cleared by the click stay empty.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            val model = SendOtpRequestModel(orderInfo.order_id ?: "",strPhoneNo,strPhoneCode)
            disposable = Global.getApiService().sendOtp("sendOtp?lang=${Global.getLanguage(this)}",model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: SendOtpResponseModel ->
                    // success response
                    hideProgressDialog()
                    if (!response.isNullOrEmpty()) {
                        if (response[0].status != null && response[0].status == 200){
                            clearAllFields()
                            startTimerResendOtp().start()
                        } else {
                            Global.showSnackBar(this, response[0].message ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                        }

                    } else {
                        // error response
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                    }

                }, { thr: Throwable ->
                    // api fail response
                    hideProgressDialog()
                    clearAllFields()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                })
        }
    }

    // verify otp api
    private fun verifyPhoneCode (){
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            // Joins the fields in their on-screen order; for example "4", "7", "0", "2" gives
            // "4702".
            val otp = "${edtTextOne.text}${edtTextTwo.text}${edtTextThree.text}${edtTextFour.text}"
            val model = VerifyOtpRequestModel(orderInfo.order_id ?: "",otp)
            disposable = Global.getApiService().verifyOtp("verifyOtp?lang=${Global.getLanguage(this)}",model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: VerifyOtpResponseModel ->
                    // success response
                    hideProgressDialog()
                    if (!response.isNullOrEmpty()) {
                        if (response[0].status != null && response[0].status == 200){
                            // The same extras this activity received are passed on, plus the
                            // payment title, charge and gift-card flag.
                            val intent = Intent(this, OrderConfirmationActivity::class.java)
                            intent.putExtra("orderInfo", orderInfo)
                            intent.putExtra("orderSummaryData", checkoutData)
                            intent.putExtra("paymentMethod",strPaymentTitle)
                            intent.putExtra("codCharges",strCodCharge)
                            if (isFromGiftCard) {
                                intent.putExtra("isFromGiftCard","yes")
                            }
                            startActivity(intent)
                            // Finishing removes this screen, so back from confirmation does not
                            // return to it.
                            finish()
                        } else {
                            Global.showSnackBar(this, response[0].message ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                        }

                    } else {
                        // error response
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                    }
                    // Runs after every outcome of a response, so a rejected code leaves all four
                    // fields empty. On success the activity has already called finish.
                    clearAllFields()

                }, { thr: Throwable ->
                    // api fail response
                    hideProgressDialog()
                    clearAllFields()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                })
        }
    }


    // alert dialog to order revert
    private fun showRevertOrderDialog(){
        // Global.showAlert is given a callback whose onClick runs revertStockApi.
        Global.showAlert(
            this, getString(R.string.are_you_sure),
            getString(R.string.you_want_to_cancel_order),getString(R.string.yes), getString(R.string.no)
        ,object : AlertDialogInterface {
                override fun onClick() {
                    // revert api
                    revertStockApi()
                }
            })
    }

    // stock revert api in case of cancel order
    private fun revertStockApi(){
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The revert request carries the stored user id and the order id.
            val model = CancelOrderRequestModel(Global.getUserID(this), orderInfo.order_id)
            disposable = Global.getApiService().cancelOrderApi("revertOrder?lang=${Global.getLanguage(this)}", model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ArrayList<CancelOrderResponseModel> ->
                    // success response
                    hideProgressDialog()
                    if (!response.isNullOrEmpty()) {
                        // Only status 200 on the first element closes the screen. Any other status
                        // keeps the user here with the server message shown.
                        if (response[0]?.status == 200) {
                            finish()
                        } else {
                            Global.showSnackBar(this, response[0]?.message ?: "", findViewById<LinearLayout>(R.id.linMainHolder))
                        }
                    } else {
                        // error response
                        Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                    }

                }, { thr: Throwable ->
                    // api fail response
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById<LinearLayout>(R.id.linMainHolder))
                })
        }

    }

    /**
     * Back never leaves directly. Both the system back and the toolbar arrow lead to the revert
     * dialog, and the screen closes only after a successful revert or verification.
     */
    override fun onBackPressed() {
        // show dialog if otp not verify
        showRevertOrderDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after destruction. Disposing
        // the last subscription keeps its callbacks from running on a destroyed activity.
        timer?.cancel()
        if (disposable != null && !disposable!!.isDisposed){
            disposable?.dispose()
        }
    }
}
