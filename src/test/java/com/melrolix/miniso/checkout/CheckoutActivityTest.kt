/*
 * Walks a signed-in customer through checkout. CheckoutActivity handles the address choice and the
 * stock check; CheckoutReviewActivity then offers coupons, wallet, loyalty points and payment, and
 * leads to the OTP screen, the payment web page or the order confirmation. Each step is reached by
 * reading the intent the previous screen started and building that activity from it with next(),
 * so extras pass along as they would in the app. Results are checked both on screen and in the
 * StoreTest store (orders, carts, wallets, customers, addresses). The worked totals start from a
 * 3.800 subtotal, two units at 1.900, plus 1.000 shipping, which gives 4.800 before any discount.
 */
package com.melrolix.miniso.checkout

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.offline
import com.melrolix.miniso.pull
import com.melrolix.miniso.address.activity.AreaListActivity
import com.melrolix.miniso.address.activity.CheckoutAddAddressActivity
import com.melrolix.miniso.address.activity.GovernorateListActivity
import com.melrolix.miniso.address.openForResult
import com.melrolix.miniso.address.tapRow
import com.melrolix.miniso.address.type
import com.melrolix.miniso.checkout.activity.CheckoutActivity
import com.melrolix.miniso.checkout.activity.CheckoutItemListActivity
import com.melrolix.miniso.checkout.activity.CheckoutReviewActivity
import com.melrolix.miniso.checkout.activity.OrderConfirmationActivity
import com.melrolix.miniso.checkout.activity.OtpVerificationActivity
import com.melrolix.miniso.checkout.fragment.CodPhoneEditBottomSheet
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.payment.PaymentWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import store.CartLine
import java.net.URL

/** Checkout from the cart for the signed-in customer 1 (cart: product 101 x2 at 1.900, one address; 250 points, 5 KD wallet). */
class CheckoutActivityTest : StoreTest() {

    /**
     * A getter, read on each use, so it returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs only main-looper tasks that are already due; unlike the cart test's settle, it does not
     * move the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after each click so handlers and posted UI updates have run before the next check.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Reads the Material snackbar's text view; the call fails if no snackbar is showing.
     */
    private fun snackbar(a: Activity) = text(a, com.google.android.material.R.id.snackbar_text)

    private fun row(a: Activity, list: Int, position: Int) = a.findViewById<RecyclerView>(list).run {
        // Lays the list out at phone width so its view holders exist; the !! fails the test if the
        // requested position was not laid out.
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Starts the screen that [from] opened last, which must be an [A]. */
    private inline fun <reified A : Activity> next(from: Activity): A {
        // nextStartedActivity removes the intent it returns, so each started screen can be taken
        // only once; that is why a later check of it can be null.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(A::class.java.name, intent.component?.className)
        // Building from the started intent keeps its extras, as the real launch would.
        return Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }
    }

    /** Step 1 opened as CartFragment opens it; the address is picked and the stock checked. */
    private fun checkout(): CheckoutActivity {
        signIn()
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java,
            Intent(app, CheckoutActivity::class.java).putExtra("earn_points", "48")).setup().get()
        idle()
        // Picks the customer's address row before Proceed, and Proceed runs the stock check that
        // itemOutOfStockStopsAtTheStockCheck relies on.
        row(checkout, R.id.rvAddressListing, 0).findViewById<View>(R.id.relMainHolder).performClick()
        click(checkout, R.id.txtProceed)
        return checkout
    }

    /**
     * Every review test passes through address selection and the stock check first.
     */
    private fun review() = next<CheckoutReviewActivity>(checkout())

    /** Picks the payment row (0 KNET, 1 credit card, 2 cash on delivery; none when nothing is left to pay) and places the order. */
    private fun placeOrder(review: CheckoutReviewActivity, payment: Int?) {
        // The payment row is tapped first so the checkout button sends the chosen method; null
        // leaves the list alone when nothing is left to pay.
        if (payment != null) row(review, R.id.rvPayment, payment).findViewById<View>(R.id.clMain).performClick().also { idle() }
        click(review, R.id.txtCheckout)
    }

    private fun enterOtp(otp: OtpVerificationActivity, code: String) =
        listOf(R.id.edtTextOne, R.id.edtTextTwo, R.id.edtTextThree, R.id.edtTextFour).forEachIndexed { i, id ->
            otp.findViewById<EditText>(id).setText(code.substring(i, i + 1)); idle()
        }

    @Test
    fun cashOnDeliveryIsConfirmedByTheOtpSentToAChangedPhone() {
        // Also puts a row in the local DBHelper cart, so the last check can show that the local
        // cart is cleared once the order is confirmed.
        DBHelper(app).addProductToCart(ProductsDataModel().apply { productID = "101"; entityID = "101" })
        val review = review()
        placeOrder(review, 2)
        // Position 2 is cash on delivery.
        assertTrue(row(review, R.id.rvPayment, 2).findViewById<RadioButton>(R.id.rbSelectPayment).isChecked)
        assertTrue(text(review, R.id.txtItemTotal).endsWith("5.300"))
        val otp = next<OtpVerificationActivity>(review)
        val order = store.orders.single()
        // Picks whichever of the two codes differs from the order's real one, so the first attempt
        // is always wrong.
        enterOtp(otp, if (order.otp == "1234") "4321" else "1234")
        assertEquals("The code is not valid.", snackbar(otp))
        click(otp, R.id.imgEdit)
        // The edit icon shows a CodPhoneEditBottomSheet under the tag "Bottom Sheet"; its dialog
        // holds the phone field.
        val sheet = (otp.supportFragmentManager.findFragmentByTag("Bottom Sheet") as CodPhoneEditBottomSheet).dialog!!
        sheet.findViewById<EditText>(R.id.edtPhoneNo).setText("99887766")
        sheet.findViewById<View>(R.id.txtDone).performClick().also { idle() }
        // The new number is written to the stored order.
        assertEquals("99887766", order.telephone)
        // Entering the order's own code confirms it.
        enterOtp(otp, order.otp)
        val done = next<OrderConfirmationActivity>(otp)
        assertTrue(text(done, R.id.txtOrderNo).contains(order.order_id))
        assertEquals("processing", order.status)
        // The store cart and the local cart are both empty after confirmation.
        assertEquals(0, store.carts["1"]!!.size)
        assertEquals(0, DBHelper(app).getTotalCartProductCount())
    }

    @Test
    fun leavingTheOtpScreenRevertsTheOrder() {
        val review = review()
        placeOrder(review, 2)
        val otp = next<OtpVerificationActivity>(review)
        // Back asks for confirmation; accepting it cancels the order and finishes the screen.
        otp.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(otp.isFinishing)
        assertEquals("canceled", store.orders.single().status)
        // Cancelling the order gives both units back to the cart.
        assertEquals(2, store.carts["1"]!!.single().qty)
    }

    /** Pays by KNET: follows the [link] ("pay" or "cancel") of the stand-in's payment page and hands its redirect to the WebView's client. */
    private fun payByCard(link: String): OrderConfirmationActivity {
        val review = review()
        placeOrder(review, 0)
        val web = next<PaymentWebActivity>(review)
        val view = web.findViewById<WebView>(R.id.wvPayment)
        // The payment page must not open new windows.
        assertFalse(view.settings.supportMultipleWindows())
        // Fetches the page the WebView was given, over HTTP, to find the link to follow.
        val page = URL(shadowOf(view).lastLoadedUrl).readText()
        // The link word is put into the regex as it is, which works for plain words such as "pay"
        // and "cancel"; no match fails through the !!.
        val connection = URL(Regex("href=\"([^\"]+/$link)\"").find(page)!!.groupValues[1]).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the page's return address, can be
        // handed to the WebView's client as the browser would meet it.
        connection.instanceFollowRedirects = false
        // The client must claim that URL and finish the payment screen.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, connection.getHeaderField("Location")))
        assertTrue(web.isFinishing)
        // The return type makes next check that the started screen is an
        // OrderConfirmationActivity.
        return next(web)
    }

    @Test
    fun cardPaymentSucceedsThroughThePaymentPage() {
        val done = payByCard("pay")
        assertTrue(text(done, R.id.txtOrderNo).contains(store.orders.single().order_id))
        // The result field shows the returned result CAPTURED.
        assertEquals("CAPTURED", text(done, R.id.txtResult))
        assertEquals("processing", store.orders.single().status)
    }

    @Test
    fun cancelledCardPaymentShowsUnsuccessful() {
        val done = payByCard("cancel")
        // After a cancel, the order number field shows the unsuccessful text instead.
        assertEquals(done.getString(R.string.unsuccessful), text(done, R.id.txtOrderNo))
        assertEquals("canceled", store.orders.single().status)
        assertEquals(2, store.carts["1"]!!.single().qty)
    }

    @Test
    fun couponAppliesOnlyWhenItsRulesAreMet() {
        val review = review()
        review.findViewById<EditText>(R.id.edtPromoCode).setText("SAVE2")
        click(review, R.id.txtApply)
        // SAVE2 is refused because the 3.800 subtotal is below its 10.000 minimum.
        assertEquals("The coupon code \"SAVE2\" needs a subtotal of at least 10.000.", snackbar(review))
        review.findViewById<EditText>(R.id.edtPromoCode).setText("WELCOME10")
        click(review, R.id.txtApply)
        assertEquals(review.getString(R.string.promo_applied_successfully), snackbar(review))
        // The accepted coupon takes 0.380 off, so 4.800 - 0.380 = 4.420.
        assertTrue(text(review, R.id.txtItemTotal).endsWith("4.420"))
        click(review, R.id.relItemOrdered)
        // The ordered-items screen lists the cart's single line.
        assertEquals(1, next<CheckoutItemListActivity>(review).findViewById<RecyclerView>(R.id.recyItemsListing).adapter!!.itemCount)
        placeOrder(review, 0)
        // The discount is carried into the stored order's totals.
        assertEquals("0.380", store.orders.single().totals["discount_amount"])
    }

    @Test
    fun walletCreditPaysTheWholeOrder() {
        val review = review()
        // The 5.000 wallet covers the 4.800 total, so the payment methods are hidden.
        click(review, R.id.txUse)
        assertEquals(review.getString(R.string.wallet_applied_successfully), snackbar(review))
        assertEquals(View.GONE, review.findViewById<View>(R.id.linPaymentMain).visibility)
        placeOrder(review, null)
        next<OrderConfirmationActivity>(review)
        assertEquals("processing", store.orders.single().status)
        // 5.000 - 4.800 leaves 0.200 in the wallet.
        assertEquals(0.2, store.wallets["1"]!!.balance, 0.001)
    }

    @Test
    fun loyaltyPointsLowerTheTotal() {
        val review = review()
        // The 250 points count as 2.500, so 4.800 - 2.500 = 2.300.
        click(review, R.id.txUseLoyaltyPoints)
        assertEquals(review.getString(R.string.loyalty_point_applied_successfully), snackbar(review))
        assertTrue(text(review, R.id.txtItemTotal).endsWith("2.300"))
        // Checked on both the review and the confirmation screen, which must show the same points
        // line.
        val loyaltyRowShows = { a: Activity ->
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linLoyaltyPoints).visibility)
            assertTrue(text(a, R.id.txtLoyaltyPoints).endsWith("2.500"))
        }
        loyaltyRowShows(review)
        // The wallet then pays the 2.300 that is left, so no payment row is picked.
        click(review, R.id.txUse)
        placeOrder(review, null)
        loyaltyRowShows(next<OrderConfirmationActivity>(review))
        assertEquals("250", store.orders.single().totals["used_points"])
        // All 250 points are spent.
        assertEquals(0, store.customers.first { it.id == "1" }.points)
    }

    @Test
    fun firstAddressAddedAtCheckoutLeadsToTheReview() {
        // Customer "2" starts with one cart line and, going by the count checked at the end, no
        // saved address.
        signIn("2")
        store.carts["2"] = mutableListOf(CartLine("501", "101", "101", 1))
        val add = Robolectric.buildActivity(CheckoutAddAddressActivity::class.java,
            Intent(app, CheckoutAddAddressActivity::class.java)).setup().get().also { idle() }
        click(add, R.id.txtEnterAddressButton)
        add.type(R.id.edtContactNumber, "55511122")
        click(add, R.id.txtGovernorate)
        // Each picker is opened for a result and its row tapped by name; the area list uses the
        // same rvGovernorate list id.
        add.openForResult(GovernorateListActivity::class.java) { it.tapRow(R.id.rvGovernorate, R.id.txtTitle, "Capital") }
        click(add, R.id.txtArea)
        add.openForResult(AreaListActivity::class.java) { it.tapRow(R.id.rvGovernorate, R.id.txtTitle, "Shuwaikh") }
        // Saving this first address goes straight on to the review.
        click(add, R.id.txtAddAddressButton)
        val review = next<CheckoutReviewActivity>(add)
        assertTrue(text(review, R.id.txtAddress).contains("Shuwaikh"))
        // Exactly one address is stored for customer 2.
        assertEquals(1, store.addresses.count { it.customerId == "2" })
    }

    @Test
    fun refreshWithoutNetworkStopsItsSpinner() {
        val swipe = checkout().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The network is cut only after the screen has loaded, so the pull is what meets the
        // failure.
        offline()
        swipe.pull()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun itemOutOfStockStopsAtTheStockCheck() {
        // A stock of 1 against the cart's two units.
        store.products.first { it.id == "101" }.qty = 1
        val checkout = checkout()
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("only 1 left"))
        // No next screen is started when stock is short.
        assertNull(shadowOf(checkout).nextStartedActivity)
    }
}
