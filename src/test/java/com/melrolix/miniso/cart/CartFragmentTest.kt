/*
 * Drives the cart tab of HomeActivity under Robolectric and checks totals, row contents and the
 * screens it starts. It covers a guest, whose cart lives in the local DBHelper database, and a
 * signed-in customer, whose cart is the carts map of the StoreTest store. Each test fills a cart
 * before opening the tab through cartTab(), because the rows are read when the tab is shown. Every
 * helper follows one pattern: act on a view, then settle() the main looper so posted work and
 * dialogs finish before the next assertion.
 */
package com.melrolix.miniso.cart

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import store.CartLine
import java.time.Duration

class CartFragmentTest : StoreTest() {

    /**
     * Advances the main looper clock by half a second, so delayed posts run as well as those
     * already due.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun cartTab(): HomeActivity {
        // The activity is built, resumed and settled before the cart button is tapped, so the tab
        // switch acts on a fully set-up screen.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }
        home.findViewById<View>(R.id.action_cart).performClick()
        settle()
        return home
    }

    private fun rows(home: HomeActivity): List<View> {
        val list = home.findViewById<RecyclerView>(R.id.rvCartList)
        // Robolectric lays out nothing by itself, so without this measure and layout the list has
        // no children. The 4000-pixel height lets every row of these small carts be laid out at
        // once.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        // Returns laid-out child views, so rows(home)[i] is the i-th row on screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun tap(home: HomeActivity, row: Int, id: Int) {
        rows(home)[row].findViewById<View>(id).performClick()
        settle()
    }

    private fun confirm() {
        // Presses the positive button of the newest dialog, the one the delete icon opens; the row
        // is removed only after this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun total(home: HomeActivity) = home.findViewById<TextView>(R.id.txtTotal).text.toString()

    private fun guestCart() {
        val db = DBHelper(RuntimeEnvironment.getApplication())
        // The seventh argument is the price counted in the total, since 1.9 + 3.9 gives the 5.8
        // checked below. The sixth is the quantity, 1 for both rows.
        db.addProductToCart(ProductsDataModel("101", "101", "Glass Water Bottle 500ml", "", "", "1", "1.9", "2.5", "40", "", "", "", "", "", "", "", ""))
        db.addProductToCart(ProductsDataModel("103", "103", "Bamboo Plate Set", "", "", "1", "3.9", "3.9", "12", "", "", "", "", "", "", "", ""))
    }

    @Test
    fun guestChangesQuantityAndDeletesAnItem() {
        guestCart()
        val home = cartTab()
        assertEquals(Global.setPriceWithCurrency(home, "5.8"), total(home))
        // One plus tap on the bottle row gives 2 x 1.9 + 3.9 = 7.7.
        tap(home, 0, R.id.relIncrement)
        assertEquals(Global.setPriceWithCurrency(home, "7.7"), total(home))
        // Deleting the plate row, once confirmed, leaves 2 x 1.9 = 3.8.
        tap(home, 1, R.id.imgDelete)
        confirm()
        assertEquals(Global.setPriceWithCurrency(home, "3.8"), total(home))
        assertEquals(listOf("Glass Water Bottle 500ml"), rows(home).map { it.findViewById<TextView>(R.id.txtName).text.toString() })
        // The toolbar count follows the single remaining row.
        assertEquals(home.getString(R.string.my_cart) + "(1)", home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
    }

    /** A row with no price or quantity, then a coloured item at its last piece and a sized item. */
    private fun guestCartWithOptions(): HomeActivity {
        val db = DBHelper(RuntimeEnvironment.getApplication())
        // Only the ids are set, so this row brings no price or quantity into the total checked
        // below.
        db.addProductToCart(ProductsDataModel().apply { productID = "105"; entityID = "105" })
        db.addProductToCart(ProductsDataModel("104", "1041", "Plush Bear", "", "", "1", "4.5", "4.5", "1", "", "Pink", "", "", "7", "93", "color", ""))
        db.addProductToCart(ProductsDataModel("106", "1061", "T-Shirt", "", "", "1", "3", "3", "5", "M", "", "5", "141", "", "", "", "size"))
        return cartTab()
    }

    @Test
    fun guestTotalAndRecycledRowsKeepToEachItem() {
        val home = guestCartWithOptions()
        // 0 for the bare row, plus 4.5 for the bear and 3 for the T-shirt, gives 7.5.
        assertEquals(Global.setPriceWithCurrency(home, "7.5"), total(home))
        val recycled = rows(home)[1]
        // Rebinds the bear's row view (position 1) to the T-shirt at position 2, as a RecyclerView
        // does when it reuses a view. linOption1 must end hidden, so nothing set up for the bear's
        // colour option carries over to the sized item.
        home.findViewById<RecyclerView>(R.id.rvCartList).run { adapter!!.bindViewHolder(getChildViewHolder(recycled), 2) }
        assertEquals(View.GONE, recycled.findViewById<View>(R.id.linOption1).visibility)
    }

    @Test
    fun guestPlusStopsAtTheStockLeft() {
        // Row 1 is the bear, the item at its last piece.
        val bear = rows(guestCartWithOptions())[1]
        bear.findViewById<View>(R.id.relIncrement).performClick()
        settle()
        assertEquals("1", bear.findViewById<TextView>(R.id.txtQuantity).text.toString())
    }

    @Test
    fun signedInUserUpdatesDeletesAndMovesToWishlist() {
        // Customer "1" is the one whose cart and wishlist are read below; this line puts product
        // 103 in the cart next to 101.
        signIn()
        store.carts["1"]!!.add(CartLine("9002", "103", "103", 1))
        val home = cartTab()
        assertEquals(2, rows(home).size)
        tap(home, 0, R.id.relIncrement)
        // One tap leaves the 101 line at 3, so the change reaches the store and not only the
        // screen.
        assertEquals(3, store.carts["1"]!!.first { it.product_id == "101" }.qty)
        tap(home, 1, R.id.imgDelete)
        confirm()
        assertEquals(listOf("101"), store.carts["1"]!!.map { it.product_id })
        // Only the 101 line is left after the delete is confirmed.
        assertEquals(Global.setPriceWithCurrency(home, "6.7"), total(home)) // 3 x 1.9 + 1 KD shipping
        tap(home, 0, R.id.txtMovetowishlist)
        assertEquals(emptyList<CartLine>(), store.carts["1"]!!)
        // Compared as a set because only membership matters; 110 is expected next to 101 even
        // though it was never in this cart.
        assertEquals(setOf("110", "101"), store.wishlists["1"]!!.map { it.product_id }.toSet())
        // Moving the last line to the wishlist empties the cart, so the empty-cart view shows.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linEmptyCart).visibility)
    }

    @Test
    fun guestCheckoutAsksForLogin() {
        guestCart()
        val home = cartTab()
        // A guest's checkout tap starts LoginActivity instead of checkout, and marks the intent
        // with from_checkout.
        home.findViewById<View>(R.id.txtCheckout).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals("yes", next.getStringExtra("from_checkout"))
    }
}
