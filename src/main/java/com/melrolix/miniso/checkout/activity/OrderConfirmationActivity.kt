/*
 * Shows the final order confirmation screen after checkout. It first empties the local cart table
 * and posts the cart-cleared and purchase events. It then fills the screen from intent extras: the
 * stock-checked cart summary, the placed-order info, the payment method title, the COD charge, a
 * gift-card flag and, for card payments, a JSON payment result. initializeFields must run before
 * setData and setTotal, because those read the fields it fills. setDataKnet runs inside setData
 * before the order line is written, because it decides payment_status, and that picks the
 * confirmation text or the unsuccessful text. Back is disabled, so the Done button is the only way
 * out.
 */
package com.melrolix.miniso.checkout.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.checkout.adapter.ItemsListAdapter
import com.melrolix.miniso.checkout.model.PlaceOrderDataModel
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.CustomTypefaceSpan
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.home.activity.HomeActivity
import com.pushwoosh.inapp.PushwooshInApp
import io.reactivex.disposables.Disposable
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject

class OrderConfirmationActivity : BaseActivity() {

    /**
     * Released in onDestroy if it is set and not already disposed.
     */
    private var disposable: Disposable? = null
    private var adapterItemList: ItemsListAdapter? = null
    private lateinit var productsDBHelper: DBHelper
    /**
     * Cart summary taken from the orderSummaryData extra in initializeFields. It is the source of
     * the items, address, reward points and totals shown.
     */
    private lateinit var checkoutData: CheckItemStockDataModel
    /**
     * Placed-order data from the orderInfo extra. Its order_id and order_date feed the
     * confirmation message and the purchase event.
     */
    private lateinit var orderInfo: PlaceOrderDataModel
    /**
     * True only when the isFromGiftCard extra equals "yes". It hides the shipping section and most
     * of the total rows.
     */
    private var isFromGiftCard = false
    /**
     * Parsed from the paymentDetail extra, and only when the isFromVisaKNET extra is present.
     * Otherwise it stays null.
     */
    private var paymentDataJson: JSONObject? = null
    /**
     * Payment method label from the intent. While it is empty, the payment method card stays
     * hidden.
     */
    private var strPaymentTitle = ""
    /**
     * COD charge as text, empty when the extra is absent. It is passed to the purchase event and
     * added to the displayed total when it parses above zero.
     */
    private var strCodCharge = ""
    /**
     * Decides whether txtOrderNo shows the order confirmation or the unsuccessful message. It is
     * true when no card payment data came in, or when the card result reads captured.
     */
    private var payment_status:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every later step looks up views in it.
        setContentView(R.layout.activity_order_confirmation)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.checkout_step_3)
        Global.setBackArrowColor(this@OrderConfirmationActivity, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow), findViewById(R.id.ivToolbarHeader), findViewById(R.id.txtToolbarHeader))
        // The back arrow is hidden here and onBackPressed does nothing, so the user cannot step
        // back into checkout.
        findViewById<ImageView>(R.id.ivArrow).visibility = View.GONE
    }

    private fun initializeFields() {
        setStepperLayout()
        productsDBHelper = DBHelper(this@OrderConfirmationActivity)
        // The cart table is wiped each time onCreate runs, before any extra is read. The summary
        // shown afterwards comes only from the intent.
        productsDBHelper.deleteTable("table_cart")

        // 'Cart Cleared' PushwooshInApp event
        PushwooshInApp.getInstance().postEvent("CartCleared")

        // Any value other than "yes" leaves the flag false, and so does a missing extra.
        if (intent.hasExtra("isFromGiftCard")) {
            if (intent.getStringExtra("isFromGiftCard") == "yes") {
                isFromGiftCard = true
            }
        }
        if (intent.hasExtra("paymentMethod")) {
            strPaymentTitle = intent.extras?.getString("paymentMethod").toString()
        }

        val linearLayoutManager = LinearLayoutManager(this@OrderConfirmationActivity)
        findViewById<RecyclerView>(R.id.rvOrderedItems).layoutManager = linearLayoutManager
        // The orderSummaryData extra is required. If it is missing or of another type, the cast
        // fails and the screen does not open.
        checkoutData = intent.getSerializableExtra("orderSummaryData") as CheckItemStockDataModel
        if (intent.hasExtra("codCharges")) {
            strCodCharge = intent.getStringExtra("codCharges").toString()
        }
        // The orderInfo extra is required in the same way as orderSummaryData.
        orderInfo = intent.getSerializableExtra("orderInfo") as PlaceOrderDataModel

        // setData runs after all the fields above are set, because it reads the gift-card flag,
        // the payment title and the COD charge.
        setData()
        // Reports the purchase with the order date and id, the payment title, grand total,
        // shipping amount and COD charge. Only the totals may be null here.
        CustomEvents.eventPurchased(
            this@OrderConfirmationActivity,
            orderInfo.order_date,
            orderInfo.order_id,
            strPaymentTitle,
            checkoutData.totals?.grand_total,
            checkoutData.totals?.shipping_amount,
            strCodCharge
        )
    }

    /**
     * Marks all three step circles as selected and paints both connecting lines red, so the
     * stepper shows the confirmation step as reached.
     */
    private fun setStepperLayout() {
        findViewById<View>(R.id.viewShippingCircle).background = (getDrawable(R.drawable.selected_circular_stepper))
        findViewById<View>(R.id.viewReviewCircle).background = (getDrawable(R.drawable.selected_circular_stepper))
        findViewById<View>(R.id.viewConfirmCircle).background = (getDrawable(R.drawable.selected_circular_stepper))
        findViewById<View>(R.id.viewShippingLine).setBackgroundColor(resources.getColor(R.color.red))
        findViewById<View>(R.id.viewReviewLine).setBackgroundColor(resources.getColor(R.color.red))
    }

    /**
     * Builds the body of the screen: payment card, card payment details, order message, reward
     * note, shipping block and item list. It finishes by calling setTotal.
     */
    private fun setData() {
        findViewById<TextView>(R.id.txtPaymentMethod).text = strPaymentTitle
        if (strPaymentTitle == ""){
            findViewById<CardView>(R.id.cardPaymentMethod).visibility = View.GONE
        }else{
            findViewById<CardView>(R.id.cardPaymentMethod).visibility = View.VISIBLE
        }

        // Only the presence of this extra is tested. When it is present, paymentDetail must hold
        // JSON text, or the JSONObject constructor throws.
        if (intent.hasExtra("isFromVisaKNET")) {
            findViewById<LinearLayout>(R.id.linPaymentDetail).visibility = View.VISIBLE

            val paymentDetail = intent.getStringExtra("paymentDetail")

            paymentDataJson = JSONObject(paymentDetail)
            setDataKnet()
        } else {
            // Without card payment data the payment is treated as successful and the detail block
            // is hidden.
            payment_status = true
            findViewById<LinearLayout>(R.id.linPaymentDetail).visibility = View.GONE
        }

        // The order id is formatted first and then placed inside the confirmation message. The
        // spans below can then find it by searching the full text.
        val strorderNo = String.format(
            resources.getString(R.string.hash_order_no),
            orderInfo.order_id
        )

        val text = String.format(
            resources.getString(R.string.order_confirm_message),
            strorderNo
        )
        val orderConfspannable = SpannableString(text)
        // Bolds and colours the first occurrence of the order number text. For example, if the
        // number starts at index 20 and is 5 characters long, both spans cover indexes 20 to 25.
        orderConfspannable.setSpan(Global.fontSemiBold?.let {
            CustomTypefaceSpan(
                "", it
            )
        }, text.indexOf(strorderNo),
            text.indexOf(strorderNo) + strorderNo.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        orderConfspannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this@OrderConfirmationActivity, R.color.primary_text_color)),
            text.indexOf(strorderNo),
            text.indexOf(strorderNo) + strorderNo.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // payment_status must already be set by setDataKnet or by the else branch above. If not,
        // the default false would always show the unsuccessful text.
        findViewById<TextView>(R.id.txtOrderNo).text = if (payment_status) orderConfspannable else resources.getString(R.string.unsuccessful)

        // set earn loyalty points
        if (checkoutData.reward_points != null && !checkoutData.reward_points?.earn_points.isNullOrEmpty()) {
            findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text =
                resources.getString(
                    R.string.order_conf_note_purchase,
                    checkoutData.reward_points?.earn_points
                )
            // The spans are applied to a plain copy of the note text, and that copy is then
            // written back as the TextView text.
            val purchasePointsSpannable =
                SpannableString(findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.toString())

            purchasePointsSpannable.setSpan(
                Global.fontMedium?.let {
                    CustomTypefaceSpan(
                        "", it
                    )
                },
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.earned)) + resources.getString(
                    R.string.earned).length,
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.congrats_loyalty)) - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            purchasePointsSpannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.red)),
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.earned)) + resources.getString(
                    R.string.earned).length,
                findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text.indexOf(resources.getString(R.string.congrats_loyalty)) - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            findViewById<TextView>(R.id.txtEarnLoyaltyPoints).text = purchasePointsSpannable
        }

        // Visibility is worked out apart from the block above. A note filled with earn_points of
        // "0" is still hidden, because it shows only when the parsed value is above zero.
        findViewById<TextView>(R.id.txtEarnLoyaltyPoints).visibility =
                if (Global.stringToDouble(checkoutData.reward_points?.earn_points ?: "") > 0.0)
                    View.VISIBLE
                else View.GONE

        // The heading shows the number of items in parentheses after the items-ordered label.
        findViewById<TextView>(R.id.txtItemsOrdered).text = resources.getString(R.string.items_ordered)+" ("+checkoutData.items?.size+")"

        // Gift-card orders have no delivery, so the whole shipping info block and its divider are
        // hidden.
        if (isFromGiftCard) {
            findViewById<LinearLayout>(R.id.linShippingInfo).visibility = View.GONE
            findViewById<View>(R.id.viewShippingInfo).visibility = View.GONE
        } else {
            // Only the first shipping address is shown, and only when the list is neither null nor
            // empty.
            if (!checkoutData.shipping_address.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txtAddressType).text =
                    "${checkoutData.shipping_address?.get(0)?.firstname} ${checkoutData.shipping_address?.get(0)?.lastname}"
                var phoneNum =
                    "${checkoutData.shipping_address?.get(0)?.phone_code} ${Global.getFormattedPhoneNumber(
                        checkoutData.shipping_address?.get(0)?.telephone ?: ""
                    )}"
                // Splits the first run of eight digits into two groups of four. For example,
                // 12345678 becomes 1234 5678, and any later run is left as it is.
                val pattern = Pattern.compile("(\\d{4})(\\d{4})")
                phoneNum = pattern.matcher(phoneNum).replaceFirst("$1 $2")
                findViewById<TextView>(R.id.txtPhone).text = phoneNum

                // Each missing address part is passed as an empty string.
                // Global.getFormattedAddressForListing then builds the address shown on the
                // listing.
                findViewById<TextView>(R.id.txtAddress).text = Global.getFormattedAddressForListing(
                    this@OrderConfirmationActivity,
                    checkoutData.shipping_address?.get(0)?.street ?: "",
                    checkoutData.shipping_address?.get(0)?.address_line_2 ?: "",
                    checkoutData.shipping_address?.get(0)?.city ?: "",
                    checkoutData.shipping_address?.get(0)?.region ?: "",
                    checkoutData.shipping_address?.get(0)?.block ?: "",
                    checkoutData.shipping_address?.get(0)?.building_number ?: "",
                    checkoutData.shipping_address?.get(0)?.apartment_number ?: "",
                    checkoutData.shipping_address?.get(0)?.floor_number ?: "",
                    checkoutData.shipping_address?.get(0)?.country ?: "",
                    checkoutData.shipping_address?.get(0)?.postcode ?: ""
                )
            }
        }

        // The adapter gets the items list straight from the checkout summary.
        adapterItemList = ItemsListAdapter(checkoutData.items, false)
        findViewById<RecyclerView>(R.id.rvOrderedItems).adapter = adapterItemList

        setTotal(checkoutData, strCodCharge)
    }

    /**
     * Fills the price summary rows. Each optional row (delivery, COD, discount, loyalty, wallet)
     * is shown only when its amount is present and parses above zero. The gift-card override runs
     * last so it wins over the earlier choices. Here data is the same object as checkoutData.
     */
    private fun setTotal(data: CheckItemStockDataModel?, codPrice: String?) {
        // More than one item uses the plural string. Zero or one item uses the singular string.
        if ((checkoutData.items?.size ?: 0) > 1) {
            findViewById<TextView>(R.id.txtTotalItems).text = String.format(
                resources.getString(R.string.items),
                checkoutData.items?.size.toString()
            )
        } else {
            findViewById<TextView>(R.id.txtTotalItems).text = String.format(
                resources.getString(R.string.item),
                checkoutData.items?.size.toString()
            )
        }

        findViewById<TextView>(R.id.txtItemSubtotal).text = Global.setPriceWithCurrency(
            this@OrderConfirmationActivity, data?.totals?.subtotal
        )

        if (!data?.totals?.shipping_amount.isNullOrEmpty() && Global.stringToDouble(data?.totals?.shipping_amount) > 0.0) {
            findViewById<LinearLayout>(R.id.linDelivery).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtItemDeliverytotal).text = Global.setPriceWithCurrency(
                this@OrderConfirmationActivity, data?.totals?.shipping_amount
            )
        } else {
            findViewById<LinearLayout>(R.id.linDelivery).visibility = View.GONE
        }

        if (codPrice?.isNotEmpty() == true && Global.stringToDouble(codPrice) > 0.0) {
            // The shown total adds the COD charge to grand_total as doubles. For example, 10.5
            // plus 0.5 gives 11.0, which is passed on as the text "11.0".
            val total_amount = Global.stringToDouble(data?.totals?.grand_total)+Global.stringToDouble(
                codPrice)
            findViewById<TextView>(R.id.txtItemTotal).text = Global.setPriceWithCurrency(
                this@OrderConfirmationActivity,
                total_amount.toString()
            )
            findViewById<LinearLayout>(R.id.linCod).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtCodtotal).text = Global.setPriceWithCurrency(
                this@OrderConfirmationActivity,
                codPrice
            )
        } else {
            // With no positive COD charge, grand_total is shown as it is.
            findViewById<TextView>(R.id.txtItemTotal).text = Global.setPriceWithCurrency(
                this@OrderConfirmationActivity,
                data?.totals?.grand_total
            )
            findViewById<LinearLayout>(R.id.linCod).visibility = View.GONE
        }

        if (!data?.totals?.discount_amount.isNullOrEmpty() && Global.stringToDouble(data?.totals?.discount_amount) > 0.0) {
            // In English the minus sign goes before the formatted amount. Other languages get it
            // after the amount, as in the wallet and loyalty rows below.
            if (Global.isEnglishLanguage(this)) {
                findViewById<TextView>(R.id.txtDiscount).text = "-"+ Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.discount_amount)
            } else {
                findViewById<TextView>(R.id.txtDiscount).text = "${Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.discount_amount)} -"
            }



            findViewById<LinearLayout>(R.id.linDiscount).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.linDiscount).visibility = View.GONE
        }

        // The note shows the number of points used, but the amount row below shows
        // reward_discount. Those are two separate fields.
        if (!data?.totals?.used_points.isNullOrEmpty()  && Global.stringToDouble(data?.totals?.used_points) > 0.0) {
            findViewById<LinearLayout>(R.id.linLoyaltyPoints).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtLoyaltyPointsNote).text = resources.getString(
                R.string.loyalty_points_amount, data?.totals?.used_points.toString()
            )
            val loyaltyPointsSpannable =
                SpannableString(findViewById<TextView>(R.id.txtLoyaltyPointsNote).text.toString())
            // Assumes the loyalty note contains parentheses. The bold red span runs from "(" up to
            // and including ")". fontBold must already be loaded, because it is forced non-null
            // here.
            loyaltyPointsSpannable.setSpan(
                CustomTypefaceSpan("", Global.fontBold!!),
                findViewById<TextView>(R.id.txtLoyaltyPointsNote).text.toString().indexOf("("),
                findViewById<TextView>(R.id.txtLoyaltyPointsNote).text.toString().indexOf(")") + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            loyaltyPointsSpannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.red)),
                findViewById<TextView>(R.id.txtLoyaltyPointsNote).text.toString().indexOf("("),
                findViewById<TextView>(R.id.txtLoyaltyPointsNote).text.toString().indexOf(")") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.txtLoyaltyPointsNote).text = loyaltyPointsSpannable

            if (Global.isEnglishLanguage(this)) {
                findViewById<TextView>(R.id.txtLoyaltyPoints).text = "-"+ Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.reward_discount?:"")
            } else {
                findViewById<TextView>(R.id.txtLoyaltyPoints).text = "${Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.reward_discount?:"")} -"
            }
        } else {
            findViewById<LinearLayout>(R.id.linLoyaltyPoints).visibility = View.GONE
        }

        if (!data?.totals?.gift_credit_used.isNullOrEmpty() && Global.stringToDouble(data?.totals?.gift_credit_used) > 0.0) {
            findViewById<LinearLayout>(R.id.linWallet).visibility = View.VISIBLE
            if (Global.isEnglishLanguage(this)) {
                findViewById<TextView>(R.id.txtWallet).text = "-"+ Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.gift_credit_used.toString()
                )
            } else {
                findViewById<TextView>(R.id.txtWallet).text = "${Global.setPriceWithCurrency(
                    this@OrderConfirmationActivity, data?.totals?.gift_credit_used.toString()
                )} -"
            }
        } else {
            findViewById<LinearLayout>(R.id.linWallet).visibility = View.GONE
        }

        // This must stay at the end, because it hides rows that the blocks above may have just
        // made visible. The total row itself stays visible.
        if (isFromGiftCard) {
            findViewById<LinearLayout>(R.id.linTotalItems).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linSubtotal).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linCod).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linDelivery).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linLoyaltyPoints).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linDiscount).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linWallet).visibility = View.GONE
            findViewById<TextView>(R.id.txtNote).visibility = View.GONE
            findViewById<View>(R.id.viewDivLine).visibility = View.GONE
        }
    }

    /**
     * Fills the card payment detail rows from paymentDataJson. The same rule applies to each of
     * the six keys (result, paymentid, tranid, trackid, transaction_date, ref): the value is
     * written when the key exists, and otherwise its row is hidden.
     */
    private fun setDataKnet() {
        if (paymentDataJson != null && paymentDataJson!!.has("result")) {
            if (paymentDataJson!!.getString("result") != null) {
                // The result is normalised before comparing, by turning %20 and + into spaces and
                // lowercasing. For example, "NOT%20CAPTURED" becomes "not captured", which does
                // not match, so payment_status is false and the text turns red.
                if (paymentDataJson!!.getString("result")
                        .replace("%20", " ").replace("+", " ").lowercase(Locale.getDefault()) == "captured"
                ) {
                    payment_status = true
                    findViewById<TextView>(R.id.txtResult).setTextColor(resources.getColor(R.color.dark_green))
                } else {
                    payment_status = false
                    findViewById<TextView>(R.id.txtResult).setTextColor(resources.getColor(R.color.red))
                }

                // The shown text gets the same space replacements but keeps its original case.
                findViewById<TextView>(R.id.txtResult).text = paymentDataJson!!.getString("result")
                    .replace("%20", " ").replace("+", " ")
            } else {
                findViewById<RelativeLayout>(R.id.relResult).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relResult).visibility = View.GONE
        }

        if (paymentDataJson != null && paymentDataJson!!.has("paymentid")) {
            if (paymentDataJson!!.getString("paymentid") != null) {
                findViewById<TextView>(R.id.txtPaymentID).text = paymentDataJson!!.getString("paymentid")
            } else {
                findViewById<RelativeLayout>(R.id.relPaymentId).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relPaymentId).visibility = View.GONE
        }

        if (paymentDataJson != null && paymentDataJson!!.has("tranid")) {
            if (paymentDataJson!!.getString("tranid") != null) {
                findViewById<TextView>(R.id.txtTransactionID).text = paymentDataJson!!.getString("tranid")
            } else {
                findViewById<RelativeLayout>(R.id.relTransactionID).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relTransactionID).visibility = View.GONE
        }

        if (paymentDataJson != null && paymentDataJson!!.has("trackid")) {
            if (paymentDataJson!!.getString("trackid") != null) {
                findViewById<TextView>(R.id.txtTrackID).text = paymentDataJson!!.getString("trackid")
            } else {
                findViewById<RelativeLayout>(R.id.relTrackID).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relTrackID).visibility = View.GONE
        }

        if (paymentDataJson != null && paymentDataJson!!.has("transaction_date")) {
            if (paymentDataJson!!.getString("transaction_date") != null) {
                // The date is URL-decoded first. It is then read with the pattern
                // yyyy-MM-dd'T'HH:mm:ss.SSS and shown as dd-MM-yyyy.
                val dateString =
                    URLDecoder.decode(paymentDataJson!!.getString("transaction_date"), "utf-8")
                findViewById<TextView>(R.id.txtTransactionDate).text = Global.getFormattedDate(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "dd-MM-yyyy",
                    dateString ?: ""
                )
            } else {
                findViewById<RelativeLayout>(R.id.relTransactionDate).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relTransactionDate).visibility = View.GONE
        }

        if (paymentDataJson != null && paymentDataJson!!.has("ref")) {
            if (paymentDataJson!!.getString("ref") != null) {
                findViewById<TextView>(R.id.txtRefID).text = paymentDataJson!!.getString("ref")
            } else {
                findViewById<RelativeLayout>(R.id.relRefID).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relRefID).visibility = View.GONE
        }
    }

    /**
     * Applies the shared typefaces from Global to every label and value on the screen. This
     * includes the card payment rows and the step titles, even when those rows are hidden.
     */
    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtDeliveryInfo).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtItemsOrdered).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtPaymentInfo).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtAddressType).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtPaymentInfoInfo).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtAddress).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtPhone).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtItemSubtotalNote).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtTotalItemsNote).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtItemSubtotal).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTotalItems).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtDeliveryNote).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtItemDeliverytotal).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTotalNote).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtItemTotal).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtNote).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtDone).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtCodNote).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCodtotal).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtPaymentMethod).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtOrderNo).typeface = Global.fontRegular

        // KNET
        findViewById<TextView>(R.id.txtLabelPaymentID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtPaymentID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelTransactionID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTransactionID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelTransactionDate).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTransactionDate).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelResult).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtResult).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelRefID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtRefID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtLabelTrackID).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtTrackID).typeface = Global.fontMedium

        findViewById<TextView>(R.id.txtEarnLoyaltyPoints).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtWalletNote).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtWallet).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtLoyaltyPointsNote).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtLoyaltyPoints).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtDiscountNote).typeface = Global.fontBold
        findViewById<TextView>(R.id.txtDiscount).typeface = Global.fontBold

        // Step Titles
        findViewById<TextView>(R.id.txtShipping).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtReview).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtConfirmation).typeface = Global.fontMedium
    }

    /**
     * Done is the only way to leave this screen.
     */
    private fun onClickListeners() {
        findViewById<TextView>(R.id.txtDone).setOnClickListener {
            val intent = Intent(this@OrderConfirmationActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every screen in the current task,
            // including the checkout steps, before HomeActivity starts as the new root.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the subscription only when one is held and it has not been disposed yet.
        if (disposable != null && !disposable?.isDisposed!!)
            disposable?.dispose()
    }

    /**
     * super is not called, so the system back action never runs here.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
