/*
 * Runs the second checkout step. It reads a CheckItemStockDataModel from the intent, shows the
 * delivery address, totals, promo code, wallet and loyalty sections, lets the user pick a payment
 * method, and then places the order. setData runs once on creation and ends in setTotal; each
 * successful coupon, wallet or loyalty-point reply calls setTotal again with the server's
 * refreshed data, so the views and the shared string fields stay in step. The payment adapter
 * reports picks through paymentInterface. checkoutApi sends either that pick or, when nothing is
 * left to pay, the fallback method taken from the first payment method, and then opens the payment
 * web page, order confirmation or OTP screen.
 */
package com.melrolix.miniso.checkout.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockDataModel
import com.melrolix.miniso.cart.model.CheckItemStockPaymentMethodModel
import com.melrolix.miniso.checkout.adapter.PaymentAdapter
import com.melrolix.miniso.checkout.interfaces.PaymentInterface
import com.melrolix.miniso.checkout.model.ApplyWalletRequestModel
import com.melrolix.miniso.checkout.model.CheckOutRequestModel
import com.melrolix.miniso.checkout.model.RedeemCoupnRequestModel
import com.melrolix.miniso.checkout.model.RedeemLoyaltyPointsRequestModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.CustomTypefaceSpan
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.payment.PaymentWebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_checkout_review.*

class CheckoutReviewActivity : BaseActivity() {

    // Built once in setData over arrListPayment; later reloads change that same list in place and
    // then notify this adapter, so the adapter and the list must stay the same objects.
    private var adapterPayment: PaymentAdapter? = null
    // Starts empty in initializeFields and is replaced by the intent's payment_methods only when
    // the grand total is above zero, so an order already fully covered opens with an empty method
    // list until a removal refills it.
    private var arrListPayment: ArrayList<CheckItemStockPaymentMethodModel>? = null
    // Order summary from the intent. setTotal copies totals, reward_points and gift_credit from
    // each API reply into it, so the copy forwarded to the item list, payment and confirmation
    // screens reflects applied discounts; its quote_id identifies the cart in every redeem
    // request.
    private var checkoutData: CheckItemStockDataModel? = null
    // Holds only the most recent request's subscription; each new call overwrites the previous
    // reference.
    private var disposable: Disposable? = null
    // Set only when the "isFromGiftCard" extra equals "yes"; it hides shipping, promo, wallet and
    // loyalty sections and most total rows, picks the gift card item list screen and is forwarded
    // to the next screen as the same extra.
    private var isFromGiftCard = false
    // Title of the chosen method, forwarded as the "paymentMethod" extra on every route out of
    // checkoutApi.
    private var strPaymentTitle = ""
    // Code reported by the adapter; it stays empty until the user picks, which the checkout button
    // rejects while the payment section is visible, and it decides whether checkoutApi may open
    // the web payment screen.
    private var strSelectedPaymentMethod = ""
    // Gateway reported together with the method code and sent in the checkout request.
    private var strSelectedPaymentGateway = ""
    // Cash-on-delivery fee as text: the picked item's cod_price for "cashondelivery", "0" for any
    // other method, and cleared whenever a zero grand total hides the payment section. It is added
    // to the shown total and forwarded as "codCharges".
    private var strCODCharges = ""
    // Last grand total rendered by setTotal; a value that parses to zero or less blocks applying a
    // promo code, wallet credit or loyalty points.
    private var strGrandTotal = ""
    // Usable loyalty points from the last render; sent as the amount in the apply request and,
    // when above zero, makes the loyalty Use button visible.
    private var usableLoyaltyPoints = ""
    // Usable wallet credit from the last render; sent as the amount in the apply request and, when
    // above zero, makes the wallet Use button visible.
    private var usableWalletPoints = ""
    // Fallback method code taken from the first payment method whenever a discount brings the
    // grand total to zero or below, and cleared when the total is positive again; checkoutApi
    // sends it instead of the user's pick while the payment section is hidden.
    private var strSelectedPaymentMethodDiscount = ""
    // Gateway paired with the fallback method code, set and cleared under the same conditions.
    private var strSelectedPaymentGatewayDiscount = ""

    // Order matters: setContentView must inflate the views before initializeFields, because that
    // step calls setData, which writes to the synthetic view references straight away.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_review)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    // Puts the step title in the toolbar and passes the back arrow, header icon and title to
    // Global.setBackArrowColor to style them.
    @SuppressLint("SetTextI18n")
    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.checkout_step_2)
        Global.setBackArrowColor(this,ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)
    }

    // Creates the empty payment list, reads the two intent extras and renders the screen once
    // before the stepper is drawn.
    private fun initializeFields() {
        arrListPayment = ArrayList()
        rvPayment.layoutManager = LinearLayoutManager(this)
        // The flag has to be set before setData runs, since setData and setTotal branch on it to
        // hide the gift card sections.
        if (intent.hasExtra("isFromGiftCard") && intent.getStringExtra("isFromGiftCard") == "yes") {
            isFromGiftCard = true
        }
        // The safe cast gives null for a missing or wrong type, and setData still runs in that
        // case. The item count then reads "(0)" and no payment methods are loaded.
        if (intent.hasExtra("checkoutData")) {
            checkoutData = intent.getSerializableExtra("checkoutData") as? CheckItemStockDataModel
            setData(checkoutData)
        }
        setStepperLayout()
    }

    // Gives every label, button and input on the screen its typeface from Global: bold for the
    // deduction rows and grand total, medium for headers and amounts, regular for notes and
    // addresses.
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtDeliveryInfo.typeface = Global.fontMedium
        txtItemsOrdered.typeface = Global.fontMedium
        txtPromoCode.typeface = Global.fontMedium
        txtPaymentInfo.typeface = Global.fontMedium
        txtAddressType.typeface = Global.fontMedium
        txtAddress.typeface = Global.fontRegular
        txtPhone.typeface = Global.fontMedium
        txtItemSubtotalNote.typeface = Global.fontRegular
        txtTotalItemsNote.typeface = Global.fontRegular
        txtItemSubtotal.typeface = Global.fontMedium
        txtTotalItems.typeface = Global.fontMedium
        txtDeliveryNote.typeface = Global.fontRegular
        txtItemDeliverytotal.typeface = Global.fontMedium
        txtTotalNote.typeface = Global.fontMedium
        txtItemTotal.typeface = Global.fontBold
        txtNote.typeface = Global.fontRegular
        txtCheckout.typeface = Global.fontButton
        txtCodNote.typeface = Global.fontRegular
        txtCodtotal.typeface = Global.fontMedium
        edtPromoCode.typeface = Global.fontRegular
        txtApply.typeface = Global.fontMedium
        txtMyWallet.typeface = Global.fontMedium
        txtBalanceLabel.typeface = Global.fontRegular
        txtBalance.typeface = Global.fontMedium
        txUse.typeface = Global.fontMedium
        txtLoyaltyPointsLabel.typeface = Global.fontMedium
        txtPointMessage.typeface = Global.fontRegular
        txUseLoyaltyPoints.typeface = Global.fontMedium
        txtWalletNote.typeface = Global.fontBold
        txtWallet.typeface = Global.fontBold
        txtLoyaltyPointsNote.typeface = Global.fontBold
        txtLoyaltyPoints.typeface = Global.fontBold
        txtDiscountNote.typeface = Global.fontBold
        txtDiscount.typeface = Global.fontBold
        txtEarnLoyaltyPoints.typeface = Global.fontMedium
        txtShipping.typeface = Global.fontMedium
        txtReview.typeface = Global.fontMedium
        txtConfirmation.typeface = Global.fontRegular
    }

    // Wires every tap on the screen. The promo code, wallet and loyalty buttons decide between
    // applying and removing by comparing their current label with string resources, and setTotal
    // and the API handlers keep those labels in step.
    @SuppressLint("SetTextI18n")
    private fun onClickListeners() {

        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // Toggles the address panel and swaps the arrow so it points up while expanded and down
        // while collapsed; the payment header below follows the same pattern.
        relDeliveryInfo.setOnClickListener {
            if (expandableAddress.isExpanded) {
                expandableAddress.collapse()
                imgDeliveryArrow.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow))
            } else {
                expandableAddress.expand()
                imgDeliveryArrow.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow))
            }
        }

        // Opens the gift card or regular item list depending on isFromGiftCard and passes the
        // whole checkoutData, not just its items, under the "items" key.
        relItemOrdered.setOnClickListener {
            val intent = Intent(this, if (isFromGiftCard) CheckoutGiftCardListActivity::class.java else CheckoutItemListActivity::class.java)
            intent.putExtra("items", checkoutData as Serializable?)
            startActivity(intent)
        }

        relPayment.setOnClickListener {
            if (expandablePayment.isExpanded) {
                expandablePayment.collapse()
                imgPaymentArrow.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow))
            } else {
                expandablePayment.expand()
                imgPaymentArrow.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow))
            }
        }

        relPromoCode.setOnClickListener {

        }

        // A payment pick is required only while the payment section is visible; when a discount
        // has hidden it, checkoutApi falls back to the method recorded in
        // strSelectedPaymentMethodDiscount.
        txtCheckout.setOnClickListener {
            if (strSelectedPaymentMethod == "" && linPaymentMain.visibility == View.VISIBLE) {
                Global.showSnackBar(this, resources.getString(R.string.select_payment_method_error), linMainHolder)
            } else {
                checkoutApi()
            }
        }

        // The empty-field check runs before the label check, so removing also needs text in the
        // field; setTotal fills the locked field with the applied coupon_code for that reason. A
        // label equal to the apply string sends the typed code, while any other label sends an
        // empty code, which the server treats as removal.
        txtApply.setOnClickListener {
            if (edtPromoCode.text.isNullOrEmpty()) {
                Global.showSnackBar(this, resources.getString(R.string.invalid_promo_code), linMainHolder)
            } else {
                if (txtApply.text.toString() == resources.getString(R.string.apply)) {
                    // A further discount is refused once the grand total parses to zero or less,
                    // because the order is already fully covered.
                    if (Global.stringToDouble(strGrandTotal) > 0) {
                        applyCoupon(edtPromoCode.text.toString())
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.cannot_apply_more_option), linMainHolder)
                    }
                } else {
                    applyCoupon("")
                }
            }
        }

        // With the Use label, the full usableWalletPoints amount is applied, but only when both
        // the grand total and the usable credit are above zero; zero usable credit does nothing
        // and shows no message. Any other label, which is the cancel text after applying, sends
        // "remove" with an empty amount.
        txUse.setOnClickListener {
            if (txUse.text.toString() == resources.getString(R.string.use)) {
                if (Global.stringToDouble(strGrandTotal) > 0) {
                    if (Global.stringToDouble(usableWalletPoints) > 0) {
                        applyWallet("apply", usableWalletPoints)
                    }
                } else {
                    Global.showSnackBar(this, resources.getString(R.string.cannot_apply_more_option), linMainHolder)
                }
            } else {
                applyWallet("remove", "")
            }
        }

        // Same toggle as the wallet button, using usableLoyaltyPoints and the redeem-points
        // request.
        txUseLoyaltyPoints.setOnClickListener {
            if (txUseLoyaltyPoints.text.toString() == resources.getString(R.string.use)) {
                if (Global.stringToDouble(strGrandTotal) > 0) {
                    if (Global.stringToDouble(usableLoyaltyPoints) > 0) {
                        applyLoyaltyPoint("apply", usableLoyaltyPoints)
                    }
                } else {
                    Global.showSnackBar(this, resources.getString(R.string.cannot_apply_more_option), linMainHolder)
                }
            } else {
                applyLoyaltyPoint("remove", "")
            }
        }

    }

    // Marks the shipping and review circles as selected and the confirmation circle as not, with
    // the first connector line red and the second gray.
    @SuppressLint("SetTextI18n")
    private fun setStepperLayout() {
        viewShippingCircle.background = getDrawable(R.drawable.selected_circular_stepper)
        viewReviewCircle.background = getDrawable(R.drawable.selected_circular_stepper)
        viewConfirmCircle.background = getDrawable(R.drawable.unselected_circular_stepper)
        viewShippingLine.setBackgroundColor(resources.getColor(R.color.red))
        viewReviewLine.setBackgroundColor(resources.getColor(R.color.light_gray))
    }

    // Renders the intent data once: item count, address or gift card layout, the payment list and
    // adapter, then the totals through setTotal, and finally the analytics event.
    @SuppressLint("SetTextI18n")
    private fun setData(checkoutData: CheckItemStockDataModel?) {
        // A null model or item list shows "(0)" after the heading.
        txtItemsOrdered.text = resources.getString(R.string.items_ordered) + " (" + (checkoutData?.items?.size ?: "0") + ")"
        if (isFromGiftCard) {
            linShippingInfo.visibility = View.GONE
            viewShippingInfo.visibility = View.GONE
            relPromoCode.visibility = View.GONE
            expandablePromo.visibility = View.GONE
            viewPromoCode.visibility = View.GONE
            relWalletMain.visibility = View.GONE
            viewWallet.visibility = View.GONE
            relLoyaltyPointsMain.visibility = View.GONE
            viewLoyaltyPoints.visibility = View.GONE
            relEarnLoyaltyPoints.visibility = View.GONE
            viewEarnPoints.visibility = View.GONE
            txtNote.visibility = View.GONE
        } else {
            // Only the first shipping address is shown. The name is first and last name joined by
            // a space, and the address text is built by Global from its ten parts, with each null
            // part replaced by an empty string.
            if (!checkoutData?.shipping_address.isNullOrEmpty()) {
                txtAddressType.text = checkoutData?.shipping_address?.get(0)?.firstname + " " + checkoutData?.shipping_address?.get(0)?.lastname
                // The country code and formatted number are joined by a space, and then the first
                // run of eight digits is split four and four. For example, "+965 12345678" becomes
                // "+965 1234 5678".
                val strPhoneNumber = (checkoutData?.shipping_address?.get(0)?.phone_code + " " + Global.getFormattedPhoneNumber(checkoutData?.shipping_address?.get(0)?.telephone.orEmpty())).replaceFirst("(\\d{4})(\\d{4})".toRegex(), "$1 $2")
                txtPhone.text = strPhoneNumber
                txtAddress.text = Global.getFormattedAddressForListing(
                        this,
                        checkoutData?.shipping_address?.get(0)?.street.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.address_line_2.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.city.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.region.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.block.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.building_number.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.apartment_number.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.floor_number.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.country.orEmpty(),
                        checkoutData?.shipping_address?.get(0)?.postcode.orEmpty()
                )
            }
        }

        // Methods are loaded only while something is left to pay; otherwise the list stays empty
        // and the adapter is bound to it anyway, so later removals can fill it in place.
        if (Global.stringToDouble(checkoutData?.totals?.grand_total) > 0) {
            arrListPayment = checkoutData?.payment_methods
        }
        adapterPayment = PaymentAdapter(this, arrListPayment, paymentInterface)
        rvPayment.adapter = adapterPayment
        rvPayment.visibility = View.VISIBLE
        setTotal(checkoutData)

        // Any exception from the analytics event is caught and ignored, so a failing event cannot
        // stop the screen from rendering.
        try {
            CustomEvents.eventInitiatedCheckout(this, checkoutData?.quote_id, checkoutData?.items?.size.toString(), checkoutData?.totals?.grand_total)
        } catch (e: Exception) {
        }
    }

    // Central renderer for everything that depends on totals. It is called from setData and from
    // every successful coupon, wallet or loyalty reply, and it updates the payment section
    // visibility, the fallback method and the cached totals that the click handlers read.
    @SuppressLint("SetTextI18n")
    private fun setTotal(data: CheckItemStockDataModel?) {

        // Copies the server's fresh values into checkoutData so later screens get them. When
        // called from setData the argument is checkoutData itself, so these assignments change
        // nothing.
        checkoutData?.totals = data?.totals
        checkoutData?.reward_points = data?.reward_points
        checkoutData?.gift_credit = data?.gift_credit

        // More than one item picks the plural string, while zero or one item uses the singular
        // format.
        if ((data?.items?.size ?: 0) > 1) {
            txtTotalItems.text = String.format(resources.getString(R.string.items), (data?.items?.size).toString())
        } else {
            txtTotalItems.text = String.format(resources.getString(R.string.item), (data?.items?.size).toString())
        }
        txtItemSubtotal.text = Global.setPriceWithCurrency(this, data?.totals?.subtotal)

        // The delivery row appears only when shipping_amount is non-empty and parses above zero; a
        // missing or zero value hides it.
        if (!data?.totals?.shipping_amount.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.shipping_amount) > 0) {
                linDelivery.visibility = View.VISIBLE
                txtItemDeliverytotal.text = Global.setPriceWithCurrency(this, data?.totals?.shipping_amount)
            } else {
                linDelivery.visibility = View.GONE
            }
        } else {
            linDelivery.visibility = View.GONE
        }

        // The server flag equals 1 while a coupon is applied. The button then turns into Remove,
        // and the field is locked and shows the coupon code. In English the discount gets a
        // leading "-"; in other languages " -" is added after the amount.
        if (data?.totals?.is_coupon_added == 1) {
            txtApply.text = resources.getString(R.string.remove)
            linDiscount.visibility = View.VISIBLE
            edtPromoCode.isEnabled = false
            edtPromoCode.setText(data.totals?.coupon_code)
            if (Global.isEnglishLanguage(this)) {
                txtDiscount.text = "-" + Global.setPriceWithCurrency(this, data.totals?.discount_amount)
            } else {
                txtDiscount.text = Global.setPriceWithCurrency(this, data.totals?.discount_amount) + " " + "-"
            }

            // This visibility rule appears for the coupon, wallet and loyalty cases and again in
            // each API handler. A positive grand total shows the payment section and clears the
            // fallback; zero or less hides it, records the first payment method's code and gateway
            // as the fallback and drops any cash-on-delivery fee. If none of the three discounts
            // is active, setTotal leaves the section as it is.
            if (Global.stringToDouble(data.totals?.grand_total) > 0) {
                linPaymentMain.visibility = View.VISIBLE
                viewDivLinePaymentMain.visibility = View.VISIBLE
                strSelectedPaymentMethodDiscount = ""
                strSelectedPaymentGatewayDiscount = ""
            } else {
                linPaymentMain.visibility = View.GONE
                viewDivLinePaymentMain.visibility = View.GONE
                if (!data.payment_methods.isNullOrEmpty()) {
                    strSelectedPaymentMethodDiscount = data.payment_methods.get(0)?.code.orEmpty()
                    strCODCharges = ""
                    strSelectedPaymentGatewayDiscount = data.payment_methods.get(0)?.gateways.orEmpty()
                }
            }
        } else {
            txtApply.text = resources.getString(R.string.apply)
            linDiscount.visibility = View.GONE
            edtPromoCode.setText("")
            edtPromoCode.isEnabled = true
        }

        // There are three wallet states. With balance and credit used, the label shows both
        // amounts with spans. With balance but nothing used, the label and the balance amount are
        // shown. With no balance, signed-in users still see the wallet row showing a zero balance
        // with Use hidden, and guests see no wallet row.
        if (!data?.gift_credit?.gift_credit_total_balance.isNullOrEmpty() && Global.stringToDouble(data?.gift_credit?.gift_credit_total_balance) > 0 && Global.stringToDouble(data?.totals?.gift_credit_used) > 0) {
            txtBalanceLabel.visibility = View.VISIBLE
            txtBalance.visibility = View.GONE
            txtBalanceLabel.text = resources.getString(R.string.wallet_used_amount, Global.setPriceWithCurrency(this, data?.totals?.gift_credit_used.toString()), Global.setPriceWithCurrency(this, data?.gift_credit?.gift_credit_total_balance.toString()))
            val spannable = SpannableString(txtBalanceLabel.text.toString())
            // Highlight the used amount between "used" and "from", then bold the balance after "from"
            val usedStart = txtBalanceLabel.text.indexOf(resources.getString(R.string.used)) + (resources.getString(R.string.used).length)
            val usedEnd = txtBalanceLabel.text.indexOf(resources.getString(R.string.from)) - 1
            spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, usedStart, usedEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), usedStart, usedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // fromStart points just past "from", and the bold span runs to the end of the text,
            // covering the total balance.
            val fromStart = txtBalanceLabel.text.indexOf(resources.getString(R.string.from)) + (resources.getString(R.string.from).length)
            spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, fromStart, txtBalanceLabel.text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            txtBalanceLabel.text = spannable

        } else if (!data?.gift_credit?.gift_credit_total_balance.isNullOrEmpty() && Global.stringToDouble(data?.gift_credit?.gift_credit_total_balance) > 0) {
            txtBalanceLabel.visibility = View.VISIBLE
            txtBalance.visibility = View.VISIBLE
            txtBalanceLabel.text = resources.getString(R.string.balance)
            txtBalance.text = resources.getString(R.string.wallet_balance_amount, Global.setPriceWithCurrency(this, data?.gift_credit?.gift_credit_total_balance))
        } else {
            if (!Global.isGuestUser(this)) {
                relWalletMain.visibility = View.VISIBLE
                viewWallet.visibility = View.VISIBLE
                txUse.visibility = View.GONE
                if (!data?.gift_credit?.gift_credit_total_balance.isNullOrEmpty() && Global.stringToDouble(data?.gift_credit?.gift_credit_total_balance) > 0) {
                    txtBalance.text = resources.getString(R.string.wallet_balance_amount, Global.setPriceWithCurrency(this, data?.gift_credit?.gift_credit_total_balance))
                } else {
                    txtBalance.text = resources.getString(R.string.wallet_balance_amount, Global.setPriceWithCurrency(this, "0"))
                }
            } else {
                relWalletMain.visibility = View.GONE
                viewWallet.visibility = View.GONE
            }
        }

        // Credit used above zero switches the button to cancel and shows the deduction row, signed
        // by language the same way as the discount. An empty or zero value resets the button to
        // Use and hides the row.
        if (!data?.totals?.gift_credit_used.isNullOrEmpty()) {

            if (Global.stringToDouble(data?.totals?.gift_credit_used) > 0) {
                txUse.text = resources.getString(R.string.cancel)
                linWallet.visibility = View.VISIBLE
                if (Global.isEnglishLanguage(this)) {
                    txtWallet.text = "-" + Global.setPriceWithCurrency(this, data?.totals?.gift_credit_used.toString())
                } else {
                    txtWallet.text = Global.setPriceWithCurrency(this, data?.totals?.gift_credit_used.toString()) + " " + "-"
                }

                if (Global.stringToDouble(data?.totals?.grand_total) > 0) {
                    linPaymentMain.visibility = View.VISIBLE
                    viewDivLinePaymentMain.visibility = View.VISIBLE
                    strSelectedPaymentMethodDiscount = ""
                    strSelectedPaymentGatewayDiscount = ""
                } else {
                    linPaymentMain.visibility = View.GONE
                    viewDivLinePaymentMain.visibility = View.GONE
                    if (!data?.payment_methods.isNullOrEmpty()) {
                        strSelectedPaymentMethodDiscount = data?.payment_methods?.get(0)?.code.orEmpty()
                        strCODCharges = ""
                        strSelectedPaymentGatewayDiscount = data?.payment_methods?.get(0)?.gateways.orEmpty()
                    }
                }
            } else {
                txUse.text = resources.getString(R.string.use)
                linWallet.visibility = View.GONE
            }
        } else {
            txUse.text = resources.getString(R.string.use)
            linWallet.visibility = View.GONE
        }

        // Builds the balance message with the reward balance and its currency worth. The count
        // between "have" and "loyalty" is bold and red, with the -1 excluding the space before
        // "loyalty", and everything after "worth" is bold.
        if (data?.reward_points != null) {
            val strRewardBalance = data.reward_points?.reward_balance.toString()
            val strCurrencyAmount = Global.setPriceWithCurrency(this, data.reward_points?.total_points_worth.toString())
            txtPointMessage.text = String.format(resources.getString(R.string.you_have_x_loyalty_points_worth_x), strRewardBalance, strCurrencyAmount)
            val spannable = SpannableString(txtPointMessage.text.toString())
            val wordLoyaltyStart = txtPointMessage.text.indexOf(resources.getString(R.string.have)) + (resources.getString(R.string.have).length)
            val wordLoyaltyEnd = txtPointMessage.text.indexOf(resources.getString(R.string.loyalty)) - 1
            spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, wordLoyaltyStart, wordLoyaltyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), wordLoyaltyStart, wordLoyaltyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val wordAmountStart = txtPointMessage.text.indexOf(resources.getString(R.string.worth)) + (resources.getString(R.string.worth).length)
            spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, wordAmountStart, txtPointMessage.text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            txtPointMessage.text = spannable
        }

        // Once points are used, this message replaces the balance message set just above. The used
        // count between "your" and the used-loyalty phrase is highlighted, and the button changes
        // to cancel.
        if (!data?.totals?.used_points.isNullOrEmpty() && Global.stringToDouble(data?.totals?.used_points) > 0) {
            txUseLoyaltyPoints.text = resources.getString(R.string.cancel)
            linLoyaltyPoints.visibility = View.VISIBLE
            txtPointMessage.text = resources.getString(R.string.loyality_points_used, data?.totals?.used_points.toString())
            val spannable = SpannableString(txtPointMessage.text.toString())
            val usedLoyaltyStart = txtPointMessage.text.indexOf(resources.getString(R.string.your)) + (resources.getString(R.string.your).length)
            val usedLoyaltyEnd = txtPointMessage.text.indexOf(resources.getString(R.string.used_loyalty)) - 1
            spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, usedLoyaltyStart, usedLoyaltyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), usedLoyaltyStart, usedLoyaltyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtPointMessage.text = spannable
            txtLoyaltyPointsNote.text = resources.getString(R.string.loyalty_points_amount, data?.totals?.used_points.toString())
            val strMessage = SpannableString(txtLoyaltyPointsNote.text.toString())
            // The span covers the parentheses and what they enclose; in "Points (50)", "(" is at 7
            // and ")" at 10, so the range is 7 to 11, which is "(50)".
            val pointLoyaltyIndex = txtLoyaltyPointsNote.text.toString().indexOf("(")
            val pointLoyaltyEndIndex = txtLoyaltyPointsNote.text.toString().indexOf(")") + 1
            strMessage.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, pointLoyaltyIndex, pointLoyaltyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            strMessage.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), pointLoyaltyIndex, pointLoyaltyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtLoyaltyPointsNote.text = strMessage
            // The deduction amount comes from reward_discount, not from the point count, and it is
            // signed by language like the other deduction rows.
            val strLoyaltyPoint = data?.totals?.reward_discount.orEmpty()
            if (Global.isEnglishLanguage(this)) {
                txtLoyaltyPoints.text = "-" + Global.setPriceWithCurrency(this, strLoyaltyPoint)
            } else {
                txtLoyaltyPoints.text = Global.setPriceWithCurrency(this, strLoyaltyPoint) + " " + "-"
            }
            if (Global.stringToDouble(data?.totals?.grand_total) > 0) {
                linPaymentMain.visibility = View.VISIBLE
                viewDivLinePaymentMain.visibility = View.VISIBLE
                strSelectedPaymentMethodDiscount = ""
                strSelectedPaymentGatewayDiscount = ""
            } else {
                linPaymentMain.visibility = View.GONE
                viewDivLinePaymentMain.visibility = View.GONE
                if (!data?.payment_methods.isNullOrEmpty()) {
                    strSelectedPaymentMethodDiscount = data?.payment_methods?.get(0)?.code.orEmpty()
                    strCODCharges = ""
                    strSelectedPaymentGatewayDiscount = data?.payment_methods?.get(0)?.gateways.orEmpty()
                }
            }
        } else {
            txUseLoyaltyPoints.text = resources.getString(R.string.use)
            linLoyaltyPoints.visibility = View.GONE
        }

        // The earn row appears only when earn_points parses above zero. The number between "earn"
        // and the earn-loyalty phrase is bold and red.
        if (data?.reward_points != null) {
            if (!data.reward_points?.earn_points.isNullOrEmpty() && Global.stringToDouble(data.reward_points?.earn_points) > 0) {
                relEarnLoyaltyPoints.visibility = View.VISIBLE
                viewEarnPoints.visibility = View.VISIBLE
                txtEarnLoyaltyPoints.text = resources.getString(R.string.earn_on_purchase, data.reward_points?.earn_points)
                val spannable = SpannableString(txtEarnLoyaltyPoints.text.toString())
                val earnPointStart = txtEarnLoyaltyPoints.text.indexOf(resources.getString(R.string.earn)) + (resources.getString(R.string.earn).length)
                val earnPointEnd = txtEarnLoyaltyPoints.text.indexOf(resources.getString(R.string.earn_loyalty)) - 1
                spannable.setSpan(Global.fontBold?.let { CustomTypefaceSpan("", it) }, earnPointStart, earnPointEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), earnPointStart, earnPointEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                txtEarnLoyaltyPoints.text = spannable
            } else {
                relEarnLoyaltyPoints.visibility = View.GONE
                viewEarnPoints.visibility = View.GONE
            }
        } else {
            relEarnLoyaltyPoints.visibility = View.GONE
            viewEarnPoints.visibility = View.GONE
        }

        // Cached after every render; the promo code, wallet and loyalty click guards read these
        // instead of the model.
        strGrandTotal = data?.totals?.grand_total.orEmpty()
        usableLoyaltyPoints = data?.reward_points?.usable_points.orEmpty()
        usableWalletPoints = data?.gift_credit?.usable_gift_credit.orEmpty()

        // The cash-on-delivery fee survives re-renders until a payment pick or a zero-total branch
        // replaces it. For example, a grand total of 12.0 with a fee of 1.5 shows 13.5 and the fee
        // row.
        if (Global.stringToDouble(strCODCharges) > 0) {
            val total = Global.stringToDouble(strGrandTotal) + Global.stringToDouble(strCODCharges)
            txtItemTotal.text = Global.setPriceWithCurrency(this, total.toString())
            txtCodtotal.text = Global.setPriceWithCurrency(this, strCODCharges)
            linCod.visibility = View.VISIBLE
        } else {
            txtItemTotal.text = Global.setPriceWithCurrency(this, strGrandTotal)
            linCod.visibility = View.GONE
        }

        // The Use button is shown or hidden only while no credit is used. Once credit is applied,
        // it stays visible with the cancel label set above.
        if (!isFromGiftCard) {
            if (Global.stringToDouble(data?.totals?.gift_credit_used) <= 0) {
                if (Global.stringToDouble(usableWalletPoints) > 0) {
                    txUse.visibility = View.VISIBLE
                } else {
                    txUse.visibility = View.GONE
                }
            }
        }

        // Same rule for loyalty points, based on used_points and usableLoyaltyPoints.
        if (!isFromGiftCard) {
            if (Global.stringToDouble(data?.totals?.used_points) <= 0) {
                if (Global.stringToDouble(usableLoyaltyPoints) > 0) {
                    txUseLoyaltyPoints.visibility = View.VISIBLE
                } else {
                    txUseLoyaltyPoints.visibility = View.GONE
                }
            }
        }

        // A null remaining_points counts as 0.0. With nothing remaining and nothing used,
        // signed-in users still see the loyalty section without a Use button, and guests see none.
        // In every other case outside gift card checkout the section is shown.
        if (!isFromGiftCard && (data?.reward_points?.remaining_points ?: 0.0) <= 0 && Global.stringToDouble(data?.totals?.used_points) <= 0) {
            if (!Global.isGuestUser(this)) {
                relLoyaltyPointsMain.visibility = View.VISIBLE
                viewLoyaltyPoints.visibility = View.VISIBLE
                txUseLoyaltyPoints.visibility = View.GONE
            } else {
                relLoyaltyPointsMain.visibility = View.GONE
                viewLoyaltyPoints.visibility = View.GONE
            }
        } else {
            if (!isFromGiftCard) {
                relLoyaltyPointsMain.visibility = View.VISIBLE
                viewLoyaltyPoints.visibility = View.VISIBLE
            }
        }
        // Runs last so that, for gift card checkout, it hides rows that earlier steps of this call
        // may have made visible.
        if (isFromGiftCard) {
            linTotalItems.visibility = View.GONE
            linSubtotal.visibility = View.GONE
            linCod.visibility = View.GONE
            linDelivery.visibility = View.GONE
            linLoyaltyPoints.visibility = View.GONE
            linDiscount.visibility = View.GONE
            linWallet.visibility = View.GONE
            txtNote.visibility = View.GONE
            viewDivLine.visibility = View.GONE
        }
    }


    // Receives the adapter's pick, stores it in the shared payment fields, recomputes the shown
    // total with any cash-on-delivery fee and marks the picked row as selected.
    private val paymentInterface = object : PaymentInterface {
        @SuppressLint("SetTextI18n")
        override fun onPaymentSelected(position: Int, code: String?, gateways: String?, title: String?, codPrice: String?) {
            // The code, gateway and title come from the callback arguments, while the fee is read
            // from the list item at that position.
            val model = arrListPayment?.get(position)
            strSelectedPaymentMethod = code.toString()
            strSelectedPaymentGateway = gateways.toString()
            strPaymentTitle = title.toString()
            // Only "cashondelivery" carries a fee, with "0" used when the item or its cod_price is
            // missing. For example, a fee of "1.000" and a grand total of "12.000" show 13.0.
            strCODCharges = if (code == "cashondelivery") {
                model?.cod_price ?: "0"
            } else {
                "0"
            }
            if (Global.stringToDouble(strCODCharges) > 0) {
                linCod.visibility = View.VISIBLE
                val total = Global.stringToDouble(strGrandTotal) + Global.stringToDouble(strCODCharges)
                txtItemTotal.text = Global.setPriceWithCurrency(this@CheckoutReviewActivity, total.toString())
                txtCodtotal.text = Global.setPriceWithCurrency(this@CheckoutReviewActivity, strCODCharges)
            } else {
                txtItemTotal.text = Global.setPriceWithCurrency(this@CheckoutReviewActivity, strGrandTotal)
                linCod.visibility = View.GONE
            }
            // Exactly the picked item gets isSelected set to true and every other item false; the
            // adapter is then told to redraw all rows.
            for (index in 0 until (arrListPayment?.size as Int)) {
                arrListPayment?.get(index)?.isSelected = arrListPayment?.get(index) == model
            }
            adapterPayment?.notifyDataSetChanged()
        }
    }

    // An empty code removes the applied coupon; any other code applies it. The request runs only
    // when NetworkUtil reports a non-zero connectivity status; otherwise the method returns
    // without any message.
    private fun applyCoupon(strCoupon: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val model = RedeemCoupnRequestModel(checkoutData?.quote_id.orEmpty(), strCoupon)
            disposable = Global.getApiService()
                .reedemCoupn("redeemcoupon/?lang=" + Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    // Only the first element of the reply list is read. Status 200 updates the
                    // screen, any other status shows the server's message, and an empty list shows
                    // the generic error.
                    if (response.isNotEmpty()) {
                        if (response[0].status == 200) {
                            if (strCoupon.isNotEmpty()) {
                                txtApply.text = resources.getString(R.string.remove)
                                Global.showSnackBar(this, resources.getString(R.string.promo_applied_successfully), linMainHolder)
                                linDiscount.visibility = View.VISIBLE
                                edtPromoCode.isEnabled = false
                                // setTotal runs first, and then the payment-section rule is
                                // repeated from the reply's grand total.
                                setTotal(response[0].data)
                                if (Global.stringToDouble(response[0].data?.totals?.grand_total) > 0) {
                                    linPaymentMain.visibility = View.VISIBLE
                                    viewDivLinePaymentMain.visibility = View.VISIBLE
                                    strSelectedPaymentMethodDiscount = ""
                                    strSelectedPaymentGatewayDiscount = ""
                                } else {
                                    linPaymentMain.visibility = View.GONE
                                    viewDivLinePaymentMain.visibility = View.GONE
                                    if (!response[0].data?.payment_methods.isNullOrEmpty()) {
                                        strSelectedPaymentMethodDiscount = response[0].data?.payment_methods?.get(0)?.code.orEmpty()
                                        strCODCharges = ""
                                        strSelectedPaymentGatewayDiscount = response[0].data?.payment_methods?.get(0)?.gateways.orEmpty()
                                    }
                                }
                            } else {
                                // When the section was hidden (the total had been zero), the old
                                // pick and fee are cleared and the list is refilled from the
                                // reply. When it was visible but the list was never loaded, the
                                // list is just filled. After either case the section is shown, and
                                // rebinding the adapter redraws the refilled rows.
                                txtApply.text = resources.getString(R.string.apply)
                                Global.showSnackBar(this, resources.getString(R.string.promo_removed_successfully), linMainHolder)
                                linDiscount.visibility = View.GONE
                                edtPromoCode.setText("")
                                edtPromoCode.isEnabled = true
                                setTotal(response[0].data)
                                if (linPaymentMain.visibility == View.GONE) {
                                    strSelectedPaymentGateway = ""
                                    strSelectedPaymentMethod = ""
                                    strPaymentTitle = ""
                                    strCODCharges = ""
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                } else if (arrListPayment?.isEmpty() == true) {
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                }
                                linPaymentMain.visibility = View.VISIBLE
                                viewDivLinePaymentMain.visibility = View.VISIBLE
                            }
                        } else {
                            Global.showSnackBar(this, response[0].message.orEmpty(), linMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // The type chooses the success path: "apply" switches the button to cancel and shows the
    // deduction row, while any other value resets the button to Use and restores the payment list.
    // The amount goes in the request, and removal sends an empty amount.
    private fun applyWallet(type: String, value: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val model = ApplyWalletRequestModel(checkoutData?.quote_id.orEmpty(), value)
            disposable = Global.getApiService()
                .applyWallet("applycredit?lang=" + Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    if (response.isNotEmpty()) {
                        if (response[0].status == 200) {
                            if (type == "apply") {
                                txUse.text = resources.getString(R.string.cancel)
                                Global.showSnackBar(this, resources.getString(R.string.wallet_applied_successfully), linMainHolder)
                                linWallet.visibility = View.VISIBLE
                                setTotal(response[0].data)
                                if (Global.stringToDouble(response[0].data?.totals?.grand_total) > 0) {
                                    linPaymentMain.visibility = View.VISIBLE
                                    viewDivLinePaymentMain.visibility = View.VISIBLE
                                    strSelectedPaymentMethodDiscount = ""
                                    strSelectedPaymentGatewayDiscount = ""
                                } else {
                                    linPaymentMain.visibility = View.GONE
                                    viewDivLinePaymentMain.visibility = View.GONE
                                    if (!response[0].data?.payment_methods.isNullOrEmpty()) {
                                        strSelectedPaymentMethodDiscount = response[0].data?.payment_methods?.get(0)?.code.orEmpty()
                                        strCODCharges = ""
                                        strSelectedPaymentGatewayDiscount = response[0].data?.payment_methods?.get(0)?.gateways.orEmpty()
                                    }
                                }
                            } else {
                                txUse.text = resources.getString(R.string.use)
                                Global.showSnackBar(this, resources.getString(R.string.wallet_removed_successfully), linMainHolder)
                                linWallet.visibility = View.GONE
                                setTotal(response[0].data)
                                if (linPaymentMain.visibility == View.GONE) {
                                    strSelectedPaymentGateway = ""
                                    strSelectedPaymentMethod = ""
                                    strPaymentTitle = ""
                                    strCODCharges = ""
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                } else if (arrListPayment?.isEmpty() == true) {
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                }
                                linPaymentMain.visibility = View.VISIBLE
                                viewDivLinePaymentMain.visibility = View.VISIBLE

                            }
                        } else {
                            Global.showSnackBar(this, response[0].message.orEmpty(), linMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // Same flow as applyWallet for loyalty points. On apply, the deduction row is hidden first,
    // and setTotal shows it again when the reply reports used_points above zero.
    private fun applyLoyaltyPoint(type: String, value: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val model = RedeemLoyaltyPointsRequestModel(checkoutData?.quote_id.orEmpty(), value)
            disposable = Global.getApiService()
                .redeemLoyaltyPoint("redeempoints/?lang=" + Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    if (response.isNotEmpty()) {
                        if (response[0].status == 200) {
                            if (type == "apply") {
                                txUseLoyaltyPoints.text = resources.getString(R.string.cancel)
                                Global.showSnackBar(this, resources.getString(R.string.loyalty_point_applied_successfully), linMainHolder)
                                linLoyaltyPoints.visibility = View.GONE
                                setTotal(response[0].data)
                                if (Global.stringToDouble(response[0].data?.totals?.grand_total) > 0) {
                                    linPaymentMain.visibility = View.VISIBLE
                                    viewDivLinePaymentMain.visibility = View.VISIBLE
                                    strSelectedPaymentMethodDiscount = ""
                                    strSelectedPaymentGatewayDiscount = ""
                                } else {
                                    linPaymentMain.visibility = View.GONE
                                    viewDivLinePaymentMain.visibility = View.GONE
                                    if (!response[0].data?.payment_methods.isNullOrEmpty()) {
                                        strSelectedPaymentMethodDiscount = response[0].data?.payment_methods?.get(0)?.code.orEmpty()
                                        strCODCharges = ""
                                        strSelectedPaymentGatewayDiscount = response[0].data?.payment_methods?.get(0)?.gateways.orEmpty()
                                    }
                                }
                            } else {
                                txUseLoyaltyPoints.text = resources.getString(R.string.use)
                                Global.showSnackBar(this, resources.getString(R.string.loyalty_point_removed_successfully), linMainHolder)
                                linLoyaltyPoints.visibility = View.GONE
                                setTotal(response[0].data)
                                if (linPaymentMain.visibility == View.GONE) {
                                    strSelectedPaymentGateway = ""
                                    strSelectedPaymentMethod = ""
                                    strPaymentTitle = ""
                                    strCODCharges = ""
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                } else if (arrListPayment?.isEmpty() == true) {
                                    arrListPayment?.clear()
                                    response[0].data?.payment_methods?.let { arrListPayment?.addAll(it) }
                                    rvPayment.adapter = adapterPayment
                                    adapterPayment?.notifyDataSetChanged()
                                }
                                linPaymentMain.visibility = View.VISIBLE
                                viewDivLinePaymentMain.visibility = View.VISIBLE
                            }
                        } else {
                            Global.showSnackBar(this, response[0].message.orEmpty(), linMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    // Sends the order, using the user's pick or the fallback method when the payment section is
    // hidden. The next screen depends on the reply: a web payment page, order confirmation or OTP
    // verification.
    private fun checkoutApi() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            var payment = strSelectedPaymentMethod
            var gateway = strSelectedPaymentGateway
            // Payment section is hidden when nothing is left to pay; use the method picked for that case
            if (linPaymentMain.visibility == View.GONE) {
                payment = strSelectedPaymentMethodDiscount
                gateway = strSelectedPaymentGatewayDiscount
            }
            // The request carries the method code, an empty second field, the user ID from Global
            // and the gateway.
            val model = CheckOutRequestModel(payment, "", Global.getUserID(this), gateway)
            disposable = Global.getApiService()
                .checkOut("checkout?lang=" + Global.getLanguage(this), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    if (response.isNotEmpty()) {
                        if (response[0].status == 200) {
                            // The route is picked from the user's pick, not from the fallback
                            // method. A method other than "cashondelivery" with a non-empty
                            // payment_url opens the web payment screen and leaves this one open.
                            // An otp_sent of false goes to confirmation and finishes this screen.
                            // A true or missing otp_sent opens OTP verification.
                            if (strSelectedPaymentMethod != "cashondelivery" && !response[0].data?.payment_url.isNullOrEmpty()) {
                                val intent = Intent(this, PaymentWebActivity::class.java)
                                intent.putExtra("orderInfo", response[0].data as Serializable?)
                                intent.putExtra("paymentMethod", strPaymentTitle)
                                intent.putExtra("orderSummaryData", checkoutData as Serializable?)
                                if (isFromGiftCard) {
                                    intent.putExtra("isFromGiftCard", "yes")
                                }
                                startActivity(intent)
                            } else if (response[0].data?.otp_sent == false) {
                                val intent = Intent(this, OrderConfirmationActivity::class.java)
                                intent.putExtra("orderInfo", response[0].data as Serializable?)
                                intent.putExtra("orderSummaryData", checkoutData as Serializable?)
                                intent.putExtra("paymentMethod", strPaymentTitle)
                                intent.putExtra("codCharges", strCODCharges)
                                if (isFromGiftCard) {
                                    intent.putExtra("isFromGiftCard", "yes")
                                }
                                startActivity(intent)
                                finish()
                            } else {
                                val intent = Intent(this, OtpVerificationActivity::class.java)
                                intent.putExtra("orderInfo", response[0].data as Serializable?)
                                intent.putExtra("orderSummaryData", checkoutData as Serializable?)
                                intent.putExtra("paymentMethod", strPaymentTitle)
                                intent.putExtra("codCharges", strCODCharges)
                                if (isFromGiftCard) {
                                    intent.putExtra("isFromGiftCard", "yes")
                                }
                                startActivity(intent)
                            }
                        } else if (response[0].status == 412) {
                            // Status 412 shows the server's message in an alert whose OK callback
                            // does nothing, so the user stays on this screen.
                            Global.showAlert(this, "", response[0].message ?: "", getString(R.string.ok), getString(R.string.cancel), object : AlertDialogInterface {
                                override fun onClick() {
                                }
                            }, false)
                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                        }
                    } else {
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)

                })
        }
    }

    // Disposes only the latest stored subscription, so its pending result is not delivered to this
    // destroyed screen.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
    }

}
