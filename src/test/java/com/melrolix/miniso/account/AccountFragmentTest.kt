/*
 * Drives HomeActivity's account tab against the test store. It checks that the store's points and
 * the user's name appear, and that a points request failing after the activity is destroyed raises
 * no Rx error. It also checks that choosing Arabic saves "ar" and restarts in Arabic, and that
 * signing out clears the preferences, both local tables and the signed-in view. The helpers idle
 * the main looper around each tap, so fragment transactions and synchronous responses finish
 * before the assertions run.
 */
package com.melrolix.miniso.account

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.wishlist.model.WishListDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Test
import unnamed.RestClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountFragmentTest : StoreTest() {

    /**
     * Runs every pending task on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * By default it builds a fresh HomeActivity; a given one is reused, as for the restarted
     * activity.
     */
    private fun accountTab(home: HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()): HomeActivity {
        idle()
        home.findViewById<View>(R.id.action_account).performClick()
        idle()
        return home
    }

    private fun text(home: HomeActivity, id: Int) =
        home.supportFragmentManager.findFragmentByTag("4")!!.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun signedInUserSeesTheStorePoints() {
        signIn()
        // Set before the tab opens, so the points request returns 320.
        store.customers.first { it.id == "1" }.points = 320
        val home = accountTab()
        // Only the first word is compared, which is the seeded first name.
        assertEquals("Sara", text(home, R.id.txtName).substringBefore(" "))
        assertEquals(home.getString(R.string.loyalty_points_account, "320"), text(home, R.id.txtLoyaltyPoints))
    }

    @Test
    fun failedPointsRequestAfterTheScreenIsGoneIsDropped() {
        signIn()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        val io = TestScheduler()
        // With a TestScheduler, the request waits until triggerActions, which lets the activity be
        // destroyed first.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val errors = mutableListOf<Throwable>()
        // Errors that reach RxJavaPlugins are collected here, so an error left undelivered after
        // disposal would fail the final assertion.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        System.setProperty("store.base.url", "http://127.0.0.1:1/") // nothing listens there: the request fails
        Global.apiService = RestClient.create()
        // Global keeps the failing client, while the property goes back for any RestClient created
        // later.
        System.setProperty("store.base.url", store.baseUrl)
        accountTab(controller.get())
        controller.pause().stop().destroy()
        // The request only runs now, after destroy, and fails against the closed port.
        io.triggerActions()
        idle()
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun switchingLanguageStoresArabicAndRestartsInArabic() {
        val home = accountTab()
        home.findViewById<View>(R.id.relLanguage).performClick()
        // The negative button is the choice that the assertions show saving "ar".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("ar", Global.getStringFromSharedPref(home, Constants.PREFS_APP_LANG))
        assertTrue(home.isFinishing)
        // The finished activity's next started intent builds the restarted activity, which reads
        // the saved language.
        val restarted = accountTab(Robolectric.buildActivity(HomeActivity::class.java, shadowOf(home).nextStartedActivity).setup().get())
        assertEquals("حسابي", restarted.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        assertEquals("العربية", text(restarted, R.id.txtLanguageDesc))
    }

    @Test
    fun signOutClearsTheUser() {
        signIn()
        val home = accountTab()
        // A wishlist row is added so that sign-out has something to delete.
        DBHelper(home).addProductToWishList(WishListDataModel("", "", null, "110", 1, "1", "1", "1"))
        home.findViewById<View>(R.id.relLogout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("no", Global.getStringFromSharedPref(home, Constants.PREFS_isUSER_LOGGED_IN))
        assertEquals("", Global.getUserID(home))
        // A sum of 0 means both the wishlist table and the cart table are empty.
        assertEquals(0, DBHelper(home).getTotalWishlistProductCount() + DBHelper(home).getTotalCartProductCount())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linGuest).visibility)
    }
}
