/*
 * Signs in through LoginActivity under Robolectric against the StoreTest store. A test fills the
 * email and password fields, taps sign-in and idles the main looper, then checks the saved user id
 * and preferences, the store's cart and customers, the local wish list, the snackbar and the next
 * started activity.
 */
package com.melrolix.miniso.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.db.ProductsDataModel
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : StoreTest() {

    /**
     * Runs every task queued on the main looper so results posted back from the sign-in calls
     * reach the activity.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opened as AccountFragment's sign-up path does (not from checkout): success leads to home. */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun signIn(activity: LoginActivity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.edtEmail).setText(email)
        activity.findViewById<EditText>(R.id.edtPassword).setText(password)
        activity.findViewById<TextView>(R.id.txtSignIn).performClick()
        idle()
    }

    /**
     * Throws if no snackbar is showing, since the lookup then returns null.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

    /**
     * Success must start HomeActivity with the signed-in message passed as msgToShow.
     */
    private fun opensHome(activity: Activity) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertEquals(activity.getString(R.string.login_signed_in), next.getStringExtra("msgToShow"))
    }

    @Test
    fun rightPasswordSignsInAndSendsTheGuestCart() {
        val activity = login()
        // A guest cart row with product 103, quantity 2, is saved locally before signing in.
        DBHelper(activity).addProductToCart(ProductsDataModel().apply { productID = "103"; quantity = "2" })
        signIn(activity, "sara@example.com", "secret123")
        assertEquals("1", Global.getUserID(activity))
        assertTrue(Global.isUserLoggedIn(activity))
        assertEquals("", Global.getStringFromSharedPref(activity, Constants.PREFS_USER_PASSWORD))
        // The guest quantity of 2 now shows in customer 1's cart in the store, and the local wish
        // list afterwards holds only product 110.
        assertEquals(2, store.carts["1"]!!.first { it.product_id == "103" }.qty)
        assertEquals(listOf("110"), DBHelper(activity).getAllWishListProducts().map { it.product_id })
        opensHome(activity)
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val activity = login()
        signIn(activity, "sara@example.com", "wrong-one")
        // The snackbar shows the server's message text as is, and no user id is saved.
        assertEquals("Invalid login or password.", snackbar(activity))
        assertEquals("", Global.getUserID(activity))
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        val activity = login()
        signIn(activity, "", "secret123")
        assertEquals(activity.getString(R.string.error_enter_email), snackbar(activity))
        signIn(activity, "sara@example.com", "")
        assertEquals(activity.getString(R.string.empty_password), snackbar(activity))
        assertEquals("", Global.getUserID(activity))
    }

    @Test
    fun facebookSignInSignsUpTheAccountItGives() {
        // Set before the activity is built and cleared in finally, so the value cannot leak into
        // later tests in the same JVM.
        System.setProperty("stub.facebook.account", "1001|ann@example.com|Ann|Lee")
        try {
            val activity = login()
            activity.findViewById<android.view.View>(R.id.relFb).performClick()
            // The Facebook button's request is captured and answered with RESULT_OK and an empty
            // intent.
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
            idle()
            // A customer with the given email must now exist, marked as a facebook sign-up, and be
            // the saved user.
            val customer = store.customers.first { it.email == "ann@example.com" }
            assertEquals("facebook", customer.social_type)
            assertEquals(customer.id, Global.getUserID(activity))
            assertEquals("facebook", Global.getStringFromSharedPref(activity, Constants.PREFS_SOCIAL_TYPE))
            opensHome(activity)
        } finally {
            System.clearProperty("stub.facebook.account")
        }
    }
}
