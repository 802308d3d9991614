/*
 * Places an order by calling the API directly, then opens OrderListingActivity and, from its first
 * row, OrderDetailActivity, and checks the order number, status, payment method and total against
 * the store's order. Activities started for result are built by hand from the captured intent, and
 * results are fed back with receiveResult. The cancel tests confirm the dialog and read the status
 * from the store.
 */
package com.melrolix.miniso.orderlisting

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.offline
import com.melrolix.miniso.pull
import com.melrolix.miniso.cart.model.CheckItemStockRequestModel
import com.melrolix.miniso.checkout.model.CheckOutRequestModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.orderdetail.activity.OrderDetailActivity
import com.melrolix.miniso.orderlisting.activity.OrderListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Customer 1's orders: the cart (product 101 x2, one address) checked out by KNET through the stand-in's routes. */
class OrderListingActivityTest : StoreTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Lays the list out in a 1080x4000 box so a view holder exists for position 0; the !! fails
     * the test if the list is empty.
     */
    private fun firstRow(listing: Activity) = listing.findViewById<RecyclerView>(R.id.rvOrderListing).run {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Both calls block until their first emission, so the order is in the store before any screen
     * opens; the stock check runs before the checkout.
     */
    private fun placeOrder() {
        Global.apiService.checkItemStock("checkItemStock?lang=en", CheckItemStockRequestModel(1, "", "")).blockingFirst()
        Global.apiService.checkOut("checkout?lang=en", CheckOutRequestModel("knet", "", "1", "")).blockingFirst()
    }

    /** Opens the listing as AccountFragment does. */
    private fun openListing(): OrderListingActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(OrderListingActivity::class.java, Intent(app, OrderListingActivity::class.java)).setup().get().also { idle() }
    }

    /** Places the order, opens the listing and taps the first row, as the user would. */
    private fun openOrder(): Pair<OrderListingActivity, OrderDetailActivity> {
        signIn()
        placeOrder()
        val listing = openListing()
        // Tapping the row starts OrderDetailActivity for result; Robolectric only records the
        // start, so the detail screen is built from that intent.
        firstRow(listing).findViewById<View>(R.id.relDataHolder).performClick()
        val started = shadowOf(listing).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, started.intent).setup().get()
        idle()
        return listing to detail
    }

    private fun confirmCancel(detail: OrderDetailActivity) {
        detail.findViewById<View>(R.id.txtCancel).performClick()
        // The newest alert dialog is the cancel confirmation; its positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun placedOrderShowsInTheListingAndItsDetail() {
        val (listing, detail) = openOrder()
        val order = store.orders.single()
        val row = firstRow(listing)
        assertEquals(listing.getString(R.string.hash_order_no, order.order_id), text(row, R.id.txtOrderNumber))
        assertEquals(listing.getString(R.string.pending), text(row, R.id.txtOrderStatus))
        assertEquals(listing.getString(R.string.hash_order_no, order.order_id), text(detail.window.decorView, R.id.txtOrderNumber))
        assertEquals(detail.getString(R.string.pending), text(detail.window.decorView, R.id.txtOrderStatus))
        assertEquals("Knet", text(detail.window.decorView, R.id.txtPaymentMethod))
        // endsWith allows text before the grand total figure in the shown value.
        assertTrue(text(detail.window.decorView, R.id.txtItemTotal).endsWith(order.totals["grand_total"]!!))
        // Product 101 with quantity 2 is one line, so the items list has one row.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rvOrderedItems).adapter!!.itemCount)
    }

    @Test
    fun orderDetailShowsAnUntitledPaymentMethodAsEmpty() {
        // The first seeded payment method loses its title before the order is placed.
        store.seed.payment_methods[0].asJsonObject.addProperty("title", "")
        val detail = openOrder().second.window.decorView
        assertEquals("", text(detail, R.id.txtPaymentMethod))
        assertTrue(text(detail, R.id.txtItemTotal).endsWith(store.orders.single().totals["grand_total"]!!))
    }

    @Test
    fun refreshShowsNewOrdersAndStopsWithoutNetwork() {
        signIn()
        val listing = openListing()
        val swipe = listing.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // With no order yet the empty-result view shows; the order placed afterwards only appears
        // after a pull.
        assertEquals(View.VISIBLE, listing.findViewById<View>(R.id.linNoResult).visibility)
        placeOrder()
        swipe.pull()
        idle()
        assertEquals(View.GONE, listing.findViewById<View>(R.id.linNoResult).visibility)
        offline()
        swipe.pull()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun cancellingTheOrderChangesItsStatus() {
        val (listing, detail) = openOrder()
        confirmCancel(detail)
        // The confirmed cancel closes the detail screen and sets the store's order status to
        // canceled.
        assertTrue(detail.isFinishing)
        assertEquals("canceled", store.orders.single().status)
        // The detail's result code is delivered to the listing as if it had returned, after which
        // the first row must show the cancelled label.
        shadowOf(listing).receiveResult(Intent(listing, OrderDetailActivity::class.java), shadowOf(detail).resultCode, null)
        idle()
        assertEquals(listing.getString(R.string.cancelled), text(firstRow(listing), R.id.txtOrderStatus))
    }

    @Test
    fun deliveredOrderCannotBeCancelled() {
        val (_, detail) = openOrder()
        // The status changes after the detail screen has loaded, so only the cancel request can
        // see it.
        store.orders.single().status = "complete"
        confirmCancel(detail)
        assertFalse(detail.isFinishing)
        assertEquals("complete", store.orders.single().status)
    }
}
