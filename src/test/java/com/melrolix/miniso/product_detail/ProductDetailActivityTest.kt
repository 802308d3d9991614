/*
 * Opens ProductDetailActivity under Robolectric with a productID extra and checks adding to the
 * cart both as a guest and as a signed-in customer. For a guest, a row is saved in the local
 * database; for a signed-in customer, the store's cart quantity rises. Other tests check the
 * notify-me label on sold-out products, on the main button and on cards built by the similar and
 * recommended adapters.
 */
package com.melrolix.miniso.product_detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.product_detail.adapter.RecommendedProductAdapter
import com.melrolix.miniso.product_detail.adapter.SimilarProductAdapter
import com.melrolix.miniso.product_detail.interfaces.SimilarProductInterface
import com.melrolix.miniso.product_detail.model.ProductDetailRelatedItemsModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ProductDetailActivityTest : StoreTest() {
    /**
     * Idles the main looper after setup so the product's load has reached the views.
     */
    private fun open(id: String) = Robolectric.buildActivity(ProductDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("productID", id)).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun guestAddsChosenSize() {
        val a = open("109")
        val rv = a.findViewById<RecyclerView>(R.id.rvConfig1)
        // Measuring and laying out the option list creates its view holders, which
        // findViewHolderForAdapterPosition would otherwise not find.
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<View>(R.id.txtAddToCart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = DBHelper(a).getAllCartProducts()
        assertEquals(1, rows.size)
        // The chosen option's child entity 1092 is stored, with the size value M saved in the
        // colorValue field.
        assertEquals("1092", rows[0].entityID)
        assertEquals("M", rows[0].colorValue)
        // A fresh HomeActivity reads the local cart; the third item of the bottom navigation's
        // menu view must show a badge of 1 for the one row.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val cartItem = (home.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(0) as ViewGroup).getChildAt(2)
        assertEquals("1", cartItem.findViewById<TextView>(R.id.txtBadgeCount).text.toString())
    }

    @Test
    fun signedInAdds() {
        signIn()
        // Starts from 0 when the customer has no cart or no row for product 101.
        val before = store.carts["1"]?.firstOrNull { it.product_id == "101" }?.qty ?: 0
        val a = open("101")
        // One increment before adding, and the store quantity must rise by 2.
        a.findViewById<View>(R.id.ivIncrement).performClick()
        a.findViewById<View>(R.id.txtAddToCart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 2, store.carts["1"]!!.first { it.product_id == "101" }.qty)
    }

    @Test
    fun soldOutOffersNotifyMe() {
        val a = open("105")
        assertEquals(a.getString(R.string.notify_me), a.findViewById<TextView>(R.id.txtAddToCart).text.toString())
    }

    @Test
    fun soldOutRelatedCardsAskToNotify() {
        val a = open("101")
        val events = mutableListOf<String>()
        val listener = object : SimilarProductInterface {
            override fun onProductClickEvent(type: String, position: Int) { events.add(type) }
        }
        // A salable item with remaining_qty 0 makes each card show notify-me.
        val items = arrayListOf(ProductDetailRelatedItemsModel("1", "simple", is_salable = true, remaining_qty = 0, wishlist_item_id = 0))
        for (adapter in listOf(SimilarProductAdapter(items, listener), RecommendedProductAdapter(items, listener))) {
            // Each adapter gets its own list in the activity's context, laid out so the first card
            // exists.
            val list = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); this.adapter = adapter }
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            assertEquals(a.getString(R.string.notify_me), list.getChildAt(0).findViewById<TextView>(R.id.txtViewDetails).text.toString())
            list.getChildAt(0).findViewById<View>(R.id.txtViewDetails).performClick()
        }
        assertEquals(listOf("notifyMe", "notifyMe"), events)
    }
}
