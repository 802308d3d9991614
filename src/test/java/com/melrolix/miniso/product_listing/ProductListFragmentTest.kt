/*
 * Opens the Kitchen category list through HomeActivity.loadHomeProductFragment and reads the
 * product cards in the fragment tagged 6. The filter test walks from HomeActivity to
 * FilterActivity to FilterDetailActivity through the captured for-result intents, then returns
 * each result by hand in reverse order. The last test drives ProductListingAdapter directly to
 * check the notify-me event and the positions it reports after a removal.
 */
package com.melrolix.miniso.product_listing

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_listing.activity.FilterActivity
import com.melrolix.miniso.product_listing.activity.FilterDetailActivity
import com.melrolix.miniso.product_listing.adapter.ProductListingAdapter
import com.melrolix.miniso.product_listing.interfaces.ProductListInterface
import com.melrolix.miniso.product_listing.model.ProductListingModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ProductListFragmentTest : StoreTest() {

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Home opens the Kitchen category's list, as a banner or "view all" does. */
    private fun kitchen(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }
        home.loadHomeProductFragment("10", "Kitchen", "home", "", "")
        settle()
        return home
    }

    private fun listView(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("6")!!.requireView()

    /**
     * Measures and lays out the list in a 480x4000 box so its rows exist as children; every child
     * counts as a card.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun cards(home: HomeActivity) = rows(listView(home).findViewById(R.id.rvProductList))

    private fun names(home: HomeActivity) = cards(home).map { it.findViewById<TextView>(R.id.txtName).text.toString() }.toSet()

    @Test
    fun categoryListShowsItsProducts() {
        val home = kitchen()
        assertEquals("Kitchen", home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        assertEquals(setOf("Glass Water Bottle 500ml", "Ceramic Mug 350ml", "Bamboo Plate Set"), names(home))
    }

    @Test
    fun colourChosenInFilterNarrowsTheList() {
        val home = kitchen()
        listView(home).findViewById<View>(R.id.txtFilter).performClick()
        val toFilter = shadowOf(home).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(FilterActivity::class.java, toFilter.intent).setup().get()
        // The first row of the filter layout must be Colour; tapping it opens FilterDetailActivity
        // for result.
        val colourRow = filter.findViewById<LinearLayout>(R.id.linFilterLayout).getChildAt(0)
        assertEquals("Colour", colourRow.findViewById<TextView>(R.id.txtTitle).text.toString())
        colourRow.findViewById<View>(R.id.rlBackground).performClick()

        val toDetail = shadowOf(filter).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(FilterDetailActivity::class.java, toDetail.intent).setup().get()
        rows(detail.findViewById(R.id.rvFilterDataList))
            .first { it.findViewById<TextView>(R.id.txtTitle).text.toString() == "Red" }
            .findViewById<View>(R.id.relMainHolder).performClick()
        detail.findViewById<View>(R.id.txtApply).performClick()
        // Results go back from detail to filter first, then from filter to home, as they would
        // when each screen closes.
        shadowOf(filter).receiveResult(toDetail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        shadowOf(home).receiveResult(toFilter.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        settle()

        assertEquals(setOf("Ceramic Mug 350ml"), names(home))
        // The filter label shows the number of chosen values in brackets, here one.
        assertEquals(home.getString(R.string.filter) + "(1)", listView(home).findViewById<TextView>(R.id.txtFilter).text.toString())
    }

    @Test
    fun guestHeartTapAsksForLogin() {
        val home = kitchen()
        // A guest tapping the heart on the first card is sent to LoginActivity with from_checkout
        // set to yes.
        cards(home)[0].findViewById<View>(R.id.ivWishlist).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals("yes", next.getStringExtra("from_checkout"))
    }

    @Test
    fun soldOutCardAsksToNotifyAndRowsBelowARemovalReportTheirNewPlace() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        val soldOut = { id: String -> ProductListingModel(id, type = "simple", is_salable = true, remaining_qty = 0, wishlist_item_id = 0) }
        val adapter = ProductListingAdapter(arrayListOf(soldOut("1"), soldOut("2")), object : ProductListInterface {
            override fun onProductClickEvent(type: String, position: Int) { events.add("$type $position") }
        })
        // With no item animator, the removed row leaves the list at once instead of lingering as a
        // child during an animation, so rows(list)[0] is the item that moved up.
        val list = RecyclerView(home).apply { layoutManager = LinearLayoutManager(home); itemAnimator = null; this.adapter = adapter }
        rows(list)[0].findViewById<View>(R.id.txtViewDetails).performClick()
        // A new model with id 1 is passed; the test expects the adapter to remove the first row
        // with it.
        adapter.remove(soldOut("1"))
        rows(list)[0].findViewById<View>(R.id.txtViewDetails).performClick()
        // Both events say position 0: the card that moved up reports its new place, not its old
        // index 1.
        assertEquals(listOf("notifyMe 0", "notifyMe 0"), events)
    }
}
