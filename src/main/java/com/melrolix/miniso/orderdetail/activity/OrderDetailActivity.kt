/*
 * Shows one order's details. It reads an order id from the launching intent, fetches the order,
 * and fills in the status timeline, address, items, price breakdown and payment references.
 * onCreate runs setup in a fixed order, and the fields step also starts the fetch. A 200 reply
 * goes to setData, which calls setTotal and setDataKnet and reveals the content. The cancel link
 * asks for confirmation and calls the cancel endpoint with the same user and order id. On success
 * it finishes with result code 110. Both requests store their subscription in one shared field
 * that onDestroy disposes.
 */
package com.melrolix.miniso.orderdetail.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.checkout.adapter.ItemsListAdapter
import com.melrolix.miniso.checkout.model.CancelOrderRequestModel
import com.melrolix.miniso.checkout.model.CancelOrderResponseModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.CustomTypefaceSpan
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.orderdetail.model.OrderDetailDataModel
import com.melrolix.miniso.orderdetail.model.OrderDetailRequestModel
import com.melrolix.miniso.orderdetail.model.OrderDetailResponseModel
import com.melrolix.miniso.orderdetail.model.PaymentDetailModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {
   // Result code handed to setResult after a successful cancel, so the launching screen can
   // compare its resultCode against 110 to learn the order was cancelled.
   private val CANCEL_ORDER_RESULT=110
    // Holds the most recent request subscription, from either orderDetail or cancelOrderApi.
    // Starting a second request replaces the reference, and onDestroy disposes whatever is stored
    // here at that moment.
    private  var disposable: Disposable?=null
    // Filled from the "order_id" intent extra in initializeFields and sent in both the detail
    // request and the cancel request.
    private var strOrderId:String=""
    private var adapterItemList: ItemsListAdapter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initializeToolbar()
        // Must run after setContentView because it touches the synthetic views. It also launches
        // the detail request, so fonts and listeners are applied while that request is in flight.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader?.text = resources.getString(R.string.order_detail)
        Global.setBackArrowColor(this@OrderDetailActivity, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
         // For non-English languages only, the received and in-processing rows get a fixed height
         // taken from the _43sdp dimension instead of their inflated height.
         val height =resources.getDimensionPixelSize(R.dimen._43sdp)
        if (!Global.isEnglishLanguage(this)){
            relReceived.layoutParams?.height = height
            relInProcessing.layoutParams?.height = height
        }
        // OR-ing the flag keeps any paint flags already set and adds the underline to the cancel
        // text.
        txtCancel.paintFlags=txtCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        rvOrderedItems.layoutManager = LinearLayoutManager(this)
         // getStringExtra returns null when the extra is absent, and toString on that null gives
         // the text "null", which would then be sent as the order id.
         strOrderId =intent.getStringExtra("order_id").toString()
        orderDetail()

    }

    // Some views are assigned twice below and the later assignment wins, so txtPaymentMethod ends
    // up bold rather than semi-bold.
    private fun setFonts() {
        txtToolbarHeader?.typeface = Global.getFontNavBar()
        txtOrderDateLabel?.typeface = Global.getFontRegular()
        txtOrderAmountLabel?.typeface = Global.getFontRegular()
        txtOrderStatusLabel?.typeface = Global.getFontRegular()
        txtOrderDate?.typeface = Global.getFontSemiBold()
        txtOrderAmount?.typeface = Global.getFontSemiBold()
        txtOrderStatus?.typeface = Global.getFontSemiBold()
        txtOrderNumberLabel?.typeface = Global.getFontRegular()
        txtOrderNumber?.typeface = Global.getFontSemiBold()
        txtCancel?.typeface = Global.getFontSemiBold()
        txtOrderReceived?.typeface = Global.getFontSemiBold()
        txtOrderReceivedDate?.typeface = Global.getFontRegular()
        txtInProcessing?.typeface = Global.getFontSemiBold()
        txtInProcessingDate?.typeface = Global.getFontRegular()
        txtOutForDelivery?.typeface = Global.getFontSemiBold()
        txtDelivered?.typeface = Global.getFontSemiBold()
        txtOutForDeliveryDate?.typeface = Global.getFontRegular()
        txtDeliveredDate?.typeface = Global.getFontRegular()
        txtAddress?.typeface = Global.getFontRegular()
        txtPhone?.typeface = Global.getFontSemiBold()
        txtPaymentMethod?.typeface = Global.getFontSemiBold()
        txtDeliveryInfo?.typeface = Global.getFontSemiBold()
        txtPaymentInfo?.typeface = Global.getFontSemiBold()
        txtAddressName?.typeface = Global.getFontSemiBold()
        txtPaymentInfoInfo?.typeface = Global.getFontSemiBold()
        txtAddress?.typeface = Global.getFontRegular()
        txtPhone?.typeface = Global.getFontSemiBold()
        txtItemSubtotalNote?.typeface = Global.getFontMedium()
        txtItemSubtotal?.typeface = Global.getFontMedium()
        txtDeliveryNote?.typeface = Global.getFontMedium()
        txtItemDeliverytotal?.typeface = Global.getFontMedium()
        txtTotalNote?.typeface = Global.getFontMedium()
        txtItemTotal?.typeface = Global.getFontBold()
        txtNote?.typeface = Global.getFontMedium()
        txtCodNote?.typeface = Global.getFontMedium()
        txtCodtotal?.typeface = Global.getFontMedium()
        txtPaymentMethod?.typeface = Global.getFontBold()
        txtLabelPaymentID?.typeface = Global.getFontRegular()
        txtPaymentID?.typeface = Global.getFontRegular()
        txtLabelTransactionID?.typeface = Global.getFontRegular()
        txtTransactionID?.typeface = Global.getFontRegular()
        txtLabelResult?.typeface = Global.getFontRegular()
        txtResult?.typeface = Global.getFontRegular()
        txtLabelRefID?.typeface = Global.getFontRegular()
        txtRefID?.typeface = Global.getFontRegular()
        txtLabelTrackID?.typeface = Global.getFontRegular()
        txtTrackID?.typeface = Global.getFontRegular()
        txtWalletNote?.typeface = Global.getFontBold()
        txtWallet?.typeface = Global.getFontBold()
        txtLoyaltyPointsNote?.typeface = Global.getFontBold()
        txtLoyaltyPoints?.typeface = Global.getFontBold()
        txtDiscountNote?.typeface = Global.getFontBold()
        txtDiscount?.typeface = Global.getFontBold()
    }
    // Hides the real content and shows the shimmer placeholder plus the base class's skeleton
    // dialog. nestedScrollView becomes visible again only in setData.
    private fun showAppSkeleton() {
        nestedScrollView.visibility= View.GONE
        shimmerOrder.visibility = View.VISIBLE
        shimmerOrder.startShimmer()
        showSkeletonDialog()

    }

    // Removes the placeholder and skeleton dialog but does not show nestedScrollView, so after an
    // error or a non-200 reply the content area stays hidden.
    private fun hideAppSkeleton() {
        shimmerOrder.visibility = View.GONE
        shimmerOrder.startShimmer()
        hideSkeletonProgressDialog()
    }

    private fun orderDetail() {
        // A connectivity status of 0 is treated as offline. In that case nothing is requested and
        // no skeleton or message appears, and the screen stays as inflated.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showAppSkeleton()
            val orderDetailRequestModel = OrderDetailRequestModel(Global.getUserID(this@OrderDetailActivity), strOrderId)
            // The request runs on the io scheduler and both callbacks run on the main thread,
            // which they need because every branch changes views.
            disposable = Global.apiService.orderDetail("order_details?lang=" + Global.getLanguage(this), orderDetailRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ orderDetailModel: OrderDetailResponseModel ->
                    if (!orderDetailModel.isNullOrEmpty()) {
                        // Only the first element of the response list is read, and any further
                        // elements are ignored. Status 200 passes its data to setData. Any other
                        // status shows the server message, or empty text when the message is null.
                        hideAppSkeleton()
                        if (orderDetailModel[0].status == 200) {
                            setData(orderDetailModel[0].data)
                        } else {
                            Global.showSnackBar(
                                this@OrderDetailActivity,
                                orderDetailModel[0].message ?: "",
                                linMainHolder
                            )
                        }
                    } else {
                        // A null or empty list is handled like a failure and shows the generic
                        // error string.
                        hideAppSkeleton()
                        Global.showSnackBar(this@OrderDetailActivity, resources.getString(R.string.error), linMainHolder)
                    }
                }, { _ ->
                    hideAppSkeleton()
                    // The error callback covers failed and unparseable requests, so it has to hide
                    // the skeleton itself because the success path never runs.
                    Global.showSnackBar(this@OrderDetailActivity, resources.getString(R.string.error), linMainHolder)
                })
        }
    }
    // Not private, and it is called from the confirmation dialog callback. Like orderDetail, it
    // does nothing at all when the connectivity status is 0.
    fun  cancelOrderApi(){
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // Uses the plain progress dialog rather than the skeleton because the order content is
            // already on screen.
            showProgressDialog("")
            val cancelOrderRequestModel = CancelOrderRequestModel(Global.getUserID(this@OrderDetailActivity), strOrderId)
            disposable = Global.apiService.cancelOrderApi("cancelOrder?lang=" + Global.getLanguage(this), cancelOrderRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cancelOrderModel: ArrayList<CancelOrderResponseModel> ->
                    hideProgressDialog()
                    // A non-empty list whose first status is not 200 keeps the screen open and shows
                    // the server's message.
                    if (!cancelOrderModel.isNullOrEmpty()) {
                        if (cancelOrderModel[0]?.status == 200) {
                            val intent=Intent()
                            // The empty Intent carries no extras, so only result code 110 tells
                            // the caller the cancel succeeded. finish then closes this screen.
                            setResult(CANCEL_ORDER_RESULT,intent)
                            finish()
                        } else Global.showSnackBar(this@OrderDetailActivity, cancelOrderModel[0]?.message ?: "", linMainHolder)
                    } else {
                        Global.showSnackBar(this@OrderDetailActivity, resources.getString(R.string.error), linMainHolder)
                    }
                }, { _ ->
                    hideProgressDialog()
                    // Any error from the cancel request ends here, and the screen stays open with
                    // the order as it was shown.
                    Global.showSnackBar(this@OrderDetailActivity, resources.getString(R.string.error), linMainHolder)
                })
        }

    }

    // Fills the whole screen from one order. data may be null: every safe call then falls back to
    // its default and every status branch is skipped.
    private fun setData(data: OrderDetailDataModel?) {
        nestedScrollView.visibility= View.VISIBLE
        // Reformats created_at into a day, month and year header date. A null created_at is passed
        // on as an empty string.
        txtOrderDate.text =Global.getFormattedDate("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", data?.created_at?:"")
        txtOrderAmount.text=Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.grand_total)
        if (data?.status =="pending") {
            imgReceived.setImageResource(R.drawable.ic_tick)
            txtDashedLine1.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtOrderStatus.text = resources.getString(R.string.pending)
        }
        else if (data?.status == "processing") {
            imgReceived.setImageResource(R.drawable.ic_tick)
            imgInProcessing.setImageResource(R.drawable.ic_tick)
            txtDashedLine1.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine2.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtOrderStatus.text = resources.getString(R.string.in_progress)
        }
        else if (data?.status == "out_for_delivery") {
            imgReceived.setImageResource(R.drawable.ic_tick)
            imgInProcessing.setImageResource(R.drawable.ic_tick)
            imgOutForDelivery.setImageResource(R.drawable.ic_tick)
            txtDashedLine1.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine2.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine3.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtOrderStatus.text = resources.getString(R.string.out_for_delivery)
        }
        else if (data?.status == "complete") {
            // "complete" and "closed" produce the same timeline, with all steps reached and the
            // smiley on the delivered step. They differ only in the status label.
            imgReceived.setImageResource(R.drawable.ic_tick)
            imgInProcessing.setImageResource(R.drawable.ic_tick)
            imgOutForDelivery.setImageResource(R.drawable.ic_tick)
            imgDelivered.setImageResource(R.drawable.ic_delivered_smiley)
            txtDashedLine1.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine2.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine3.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtOrderStatus.text = resources.getString(R.string.complete)
        }
        else if (data?.status == "closed") {
            imgReceived.setImageResource(R.drawable.ic_tick)
            imgInProcessing.setImageResource(R.drawable.ic_tick)
            imgOutForDelivery.setImageResource(R.drawable.ic_tick)
            imgDelivered.setImageResource(R.drawable.ic_delivered_smiley)
            txtDashedLine1.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine2.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtDashedLine3.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.red))
            txtOrderStatus.text = resources.getString(R.string.closed)
        }
        else if (data?.status == "canceled") {
            // A cancelled order collapses the timeline to two steps. The cancel link and the
            // out-for-delivery and delivered steps are hidden, and the in-processing row is reused
            // as the cancelled step with its own icon and label.
            txtCancel.visibility= View.GONE
            txtDashedLine2.visibility= View.GONE
            imgOutForDelivery.visibility= View.GONE
            relOutForDelivery.visibility= View.GONE
            txtDashedLine3.visibility= View.GONE
            imgDelivered.visibility= View.GONE
            relDelivered.visibility= View.GONE
            imgInProcessing.setImageResource(R.drawable.ic_canclled_order)
            txtInProcessing.text = resources.getString(R.string.cancelled)
            txtOrderStatus.text = resources.getString(R.string.cancelled)
            txtInProcessingDate.visibility = View.VISIBLE
            relInProcessing.visibility = View.VISIBLE
        }
        // hash_order_no is used as a format string with order_id as its single argument, and a
        // null order_id is passed through as null.
        txtOrderNumber.text = String.format(resources.getString(R.string.hash_order_no), data?.order_id)
        // The received step shows created_at again, this time formatted with a day suffix.
        txtOrderReceivedDate.text= Global.getFormattedDateWithSuffixDay("yyyy-MM-dd HH:mm:ss", data?.created_at?:"")
        // Gift-card orders hide the whole status timeline block.
        if (data?.is_gift_card == true) {
            relOrderStatus.visibility = View.GONE
        }
        else {
            relOrderStatus.visibility = View.VISIBLE
        }

        // Show the date of each step reached in the order's status history
        if (data?.status_history?.isNotEmpty() == true) {
            // Entries are visited in list order, so if a status appears twice, the later entry's
            // date is the one shown. "processing" and "canceled" both write txtInProcessingDate,
            // so for an order holding both, whichever comes later in the list wins.
            for (i in data.status_history.indices) {
                if (data.status_history[i]?.status == "processing") {
                    txtInProcessingDate.text= Global.getFormattedDateWithSuffixDay("yyyy-MM-dd HH:mm:ss", data.status_history[i]?.status_date?:"")
                    txtInProcessingDate.visibility = View.VISIBLE
                }
                if (data.status_history[i]?.status == "out_for_delivery") {
                    txtOutForDeliveryDate.text= Global.getFormattedDateWithSuffixDay("yyyy-MM-dd HH:mm:ss", data.status_history[i]?.status_date?:"")
                    txtOutForDeliveryDate.visibility = View.VISIBLE
                    // Bare WRAP_CONTENT params replace the label's existing params, so any
                    // alignment rules the label had inside its RelativeLayout are dropped once a
                    // date is shown for that step.
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    txtOutForDelivery.layoutParams = params
                }
                if (data.status_history[i]?.status == "complete") {
                    txtDeliveredDate.text= Global.getFormattedDateWithSuffixDay("yyyy-MM-dd HH:mm:ss", data.status_history[i]?.status_date?:"")
                    txtDeliveredDate.visibility = View.VISIBLE
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    txtDelivered.layoutParams = params
                }
                if (data.status_history[i]?.status == "canceled") {
                    txtInProcessingDate.text= Global.getFormattedDateWithSuffixDay("yyyy-MM-dd HH:mm:ss", data.status_history[i]?.status_date?:"")
                    txtInProcessingDate.visibility = View.VISIBLE
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    txtInProcessing.layoutParams = params
                }
            }
        }
        // Without a shipping address, the delivery info block and its divider are hidden. With
        // one, each missing address part is passed as an empty string to
        // Global.getFormattedAddressForListing.
        if (data?.shipping_address!=null){
            // A null firstname or lastname is concatenated as the text "null".
            txtAddressName?.text =data.shipping_address.firstname+" "+data.shipping_address.lastname
            txtPhone?.text =data.shipping_address.phone_code+" "+Global.getFormattedPhoneNumber(data.shipping_address.telephone?:"")
            txtAddress?.text=  Global.getFormattedAddressForListing(
                this@OrderDetailActivity,
                data.shipping_address.street?:"",data.shipping_address.address_line_2?:""
                ,data.shipping_address.city?:""
                ,data.shipping_address.region?:""
                ,data.shipping_address.block?:""
                ,data.shipping_address.building_number?:""
                ,data.shipping_address.apartment_number?:""
                ,data.shipping_address.floor_number?:""
                ,data.shipping_address.country?:""
                ,data.shipping_address.postcode?:"")
        }
        else{
            linShippingInfo.visibility = View.GONE
            viewShippingInfo.visibility = View.GONE
        }

        // A new adapter is created on every call from the order's item list, which may be null.
        adapterItemList = ItemsListAdapter(data?.items,false)
        rvOrderedItems.adapter = adapterItemList

        // This capitalises the first character and lowercases the rest, so "CASH ON DELIVERY"
        // becomes "Cash on delivery". An empty or missing payment_method shows nothing.
        txtPaymentMethod.text = data?.payment_method.orEmpty().take(1).uppercase(Locale.getDefault()) + data?.payment_method.orEmpty().drop(1).lowercase(Locale.getDefault())
        // The comparison uses the raw server value and is case-sensitive, so only exactly "Cash On
        // Delivery" keeps imgPayment visible. For example, "cash on delivery" hides it even though
        // the recased label above reads the same.
        if (data?.payment_method !="Cash On Delivery"){
            imgPayment.visibility =View.GONE
        }
        setTotal(data)
        // Payment references are processed only when payment_details is present. Otherwise
        // linPaymentDetail keeps its inflated visibility.
        data?.payment_details?.let { setDataKnet(it) }
        nestedScrollView.visibility= View.VISIBLE
    }

    // Each optional row follows the same rule: it is shown only when its amount string is
    // non-empty and Global.stringToDouble gives more than zero. For example, a shipping_amount of
    // "0" hides linDelivery, while "1.5" shows it with the formatted price. Subtotal and grand
    // total are always written.
    private fun setTotal(data: OrderDetailDataModel?) {
        txtItemSubtotal.text = Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.subtotal )
        if (!data?.totals?.shipping_amount.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.shipping_amount) > 0) {
                linDelivery.visibility = View.VISIBLE
                txtItemDeliverytotal.text = Global.setPriceWithCurrency(this@OrderDetailActivity, data?.totals?.shipping_amount)
            }
            else {
                linDelivery.visibility = View.GONE }
        }
        else { linDelivery.visibility = View.GONE }

        if (!data?.totals?.cod_price.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.cod_price) > 0) {
                linCod.visibility = View.VISIBLE
                txtCodtotal.text = Global.setPriceWithCurrency(this@OrderDetailActivity, data?.totals?.cod_price)
            }
            else { linCod.visibility = View.GONE }
        }
        else {linCod.visibility = View.GONE }

        txtItemTotal.text = Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.grand_total)

        if (!data?.totals?.discount_amount.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.discount_amount) > 0) {
                if (Global.isEnglishLanguage(this@OrderDetailActivity)) {
                    // Deductions show the minus sign before the price in English and after it,
                    // following a space, in other languages. The same pattern is used for loyalty
                    // points and wallet.
                    txtDiscount.text="-"+Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.discount_amount)
                }
                else  txtDiscount.text= Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.discount_amount) + " -"
                linDiscount.visibility = View.VISIBLE
            }
            else { linDiscount.visibility = View.GONE }
        }
        else { linDiscount.visibility = View.GONE }

        if (!data?.totals?.used_points.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.used_points) > 0) {
                linLoyaltyPoints.visibility = View.VISIBLE
                // The note embeds used_points through the format string, while the amount on the
                // right comes from reward_discount. The row's visibility therefore depends on
                // points used, but its value depends on the reward discount.
                txtLoyaltyPointsNote.text = resources.getString(R.string.loyalty_points_amount, data?.totals?.used_points)
                val text = txtLoyaltyPointsNote?.text.toString()
                val textNote = SpannableString(text)
                // Highlight the part of the note inside the brackets
                val start = text.indexOf("(")
                // For a note reading "Points (50)", start is 7 and end is 11, so both spans cover
                // "(50)" including the brackets. indexOf returns -1 for a missing bracket, so the
                // formatted string needs both brackets.
                val end = text.indexOf(")") + 1
                // The bold span uses EXCLUSIVE_INCLUSIVE and the colour span uses
                // EXCLUSIVE_EXCLUSIVE. These differ only if text is later inserted at the span's
                // end, and here the text is set once.
                textNote.setSpan(Global.getFontBold()?.let {CustomTypefaceSpan("",it)},start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                textNote.setSpan(ForegroundColorSpan(resources.getColor(R.color.red)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                txtLoyaltyPointsNote.text = textNote
                if (Global.isEnglishLanguage(this@OrderDetailActivity)){
                    // reward_discount goes through toString before formatting, so a null value
                    // reaches setPriceWithCurrency as the text "null".
                    txtLoyaltyPoints.text = "-"+Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.reward_discount.toString())
                }
                else {
                    txtLoyaltyPoints.text = Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.reward_discount.toString()) + " -"
                }
            }
            else { linLoyaltyPoints.visibility = View.GONE }
        }
        else { linLoyaltyPoints.visibility = View.GONE }

        if (!data?.totals?.gift_credit_used.isNullOrEmpty()) {
            if (Global.stringToDouble(data?.totals?.gift_credit_used) > 0) {
                linWallet.visibility = View.VISIBLE
                if (Global.isEnglishLanguage(this@OrderDetailActivity)) {
                    txtWallet.text="-"+Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.gift_credit_used)
                }
                else  txtWallet.text= Global.setPriceWithCurrency(this@OrderDetailActivity,data?.totals?.gift_credit_used) + " -"
            }
            else { linWallet.visibility = View.GONE }
        }
        else {linWallet.visibility = View.GONE }

        // Runs after all the rows above, so it overrides their visibility. Gift-card orders keep
        // only the grand total and hide subtotal, COD, delivery, loyalty, discount, wallet, the
        // note and its divider.
        if (data?.is_gift_card == true) {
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
    // The panel stays visible if any one of the five reference fields has text, and each row is
    // shown or hidden independently. For example, a payment with only a track id shows the panel
    // with just the track row.
    private fun setDataKnet(paymentDetails: PaymentDetailModel) {
        if ( paymentDetails.result.isNullOrEmpty() && paymentDetails.payment_id.isNullOrEmpty()&&
            paymentDetails.tranid.isNullOrEmpty() && paymentDetails.track_id.isNullOrEmpty() && paymentDetails.ref.isNullOrEmpty()){
            linPaymentDetail.visibility = View.GONE
        }
        else linPaymentDetail.visibility = View.VISIBLE

        if ( !paymentDetails.result.isNullOrEmpty()){
            txtResult.text = paymentDetails.result
            relResult.visibility = View.VISIBLE
        }
        else
        relResult.visibility = View.GONE

        if ( !paymentDetails.payment_id.isNullOrEmpty()){
            txtPaymentID.text = paymentDetails.payment_id
            relPaymentId.visibility = View.VISIBLE
        }
        else
            relPaymentId.visibility = View.GONE


        if ( !paymentDetails.tranid.isNullOrEmpty()){
            txtTransactionID.text = paymentDetails.tranid
            relTransactionID.visibility = View.VISIBLE
        }
        else
            relTransactionID.visibility = View.GONE

        if ( !paymentDetails.track_id.isNullOrEmpty()){
            txtTrackID.text = paymentDetails.track_id
            relTrackID.visibility = View.VISIBLE
        }
        else
            relTrackID.visibility = View.GONE


        if ( !paymentDetails.ref.isNullOrEmpty()){
            txtRefID.text = paymentDetails.ref
            relRefID.visibility = View.VISIBLE
        }
        else
            relRefID.visibility = View.GONE

    }
    private fun onClickListeners() {
        // Going back through onBackPressed sets no result here, so the caller receives the default
        // result rather than 110.
        linBackArrow.setOnClickListener {onBackPressed() }
        // Cancelling takes two steps: the link opens an alert, and cancelOrderApi is called from
        // the alert's callback rather than directly from the click.
        txtCancel.setOnClickListener {
            Global.showAlert(
                this@OrderDetailActivity,
                getString(R.string.are_you_sure),
                getString(R.string.cancelled_order_note),
                getString(R.string.yes),
                getString(R.string.no),
                object : AlertDialogInterface {
                    override fun onClick() {
                        cancelOrderApi()
                    }
                }
            )
        }
    }

    // Disposing stops a pending request from delivering to callbacks that would touch views of
    // this destroyed activity. Only the subscription stored last in disposable is disposed.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) {
            if (!disposable!!.isDisposed) disposable!!.dispose()
        }
    }
}
