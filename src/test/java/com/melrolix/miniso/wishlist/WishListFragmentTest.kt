/*
 * Checks the wishlist tab of HomeActivity for a signed-in customer and for a guest. wishListTab()
 * builds HomeActivity, idles, taps the wishlist item of the bottom navigation and idles again so
 * that the fragment is shown. The signed-in test adds an item to store.wishlists before opening
 * the tab. It then deletes the first row and expects the store, the list, the badge and the
 * toolbar title to change together.
 */
package com.melrolix.miniso.wishlist

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import store.WishItem

class WishListFragmentTest : StoreTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun wishListTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.action_wishList).performClick()
        idle()
        return home
    }

    private fun names(list: RecyclerView): List<String> {
        // The list is laid out at a phone-like 480 px width; rows beyond 1600 px of height would
        // not be counted.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() }
    }

    private fun wishlistBadge(home: HomeActivity): String? {
        // Child 0 of the bottom navigation is its menu view, and index 3 is its fourth item; if
        // the menu order or the Material view tree changes, this reads another item, or gets null
        // and throws.
        val item = ((home.findViewById<ViewGroup>(R.id.bottom_navigation)).getChildAt(0) as ViewGroup).getChildAt(3)
        // Gives null when the item has no badge view.
        return item.findViewById<TextView>(R.id.txtBadgeCount)?.text?.toString()
    }

    @Test
    fun signedInUserSeesTheStoreWishlistAndRemovesAnItem() {
        signIn()
        // Only "101" remains after the first row is deleted, and the list then shows the bottle,
        // so this added item is the second row and the deleted row is the one already in the
        // store.
        store.wishlists["1"]!!.add(WishItem("9001", "101", "2024-01-01 10:00:00"))
        val home = wishListTab()
        val list = home.findViewById<RecyclerView>(R.id.rvWishList)
        assertEquals(listOf("Cat Plush", "Glass Water Bottle 500ml"), names(list))
        assertEquals("2", wishlistBadge(home))

        list.getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        idle()
        assertEquals(listOf("101"), store.wishlists["1"]!!.map { it.product_id })
        assertEquals(listOf("Glass Water Bottle 500ml"), names(list))
        assertEquals("1", wishlistBadge(home))
        // The title is the string resource followed directly by "(count)", with no space.
        assertEquals(home.getString(R.string.my_wishlist) + "(1)", home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
    }

    @Test
    fun guestIsAskedToSignIn() {
        val home = wishListTab()
        // With no signIn() the guest panel is shown in place of the list.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linGuestWishList).visibility)
        home.findViewById<View>(R.id.txtSignIn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
