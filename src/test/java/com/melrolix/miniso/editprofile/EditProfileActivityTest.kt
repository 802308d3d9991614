/*
 * Checks EditProfileActivity. Its fields are filled from the signed-in customer, a blank last name
 * is refused with a snackbar, and a valid save with a password change updates the store customer
 * and the saved preference, then closes the screen.
 */
package com.melrolix.miniso.editprofile

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.editprofile.activity.EditProfileActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class EditProfileActivityTest : StoreTest() {

    @Test
    fun profileEditIsCheckedThenReachesTheStore() {
        signIn()
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // The birth date is shown in day-month-year order.
        assertEquals("18-04-1992", activity.findViewById<TextView>(R.id.edtDob).text.toString())
        activity.findViewById<EditText>(R.id.edtLastName).setText("")
        activity.findViewById<TextView>(R.id.txtEditProfile).performClick()
        // Idling lets the error snackbar appear.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.error_last_name),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        activity.findViewById<EditText>(R.id.edtLastName).setText("Khalid")
        // The current and new passwords are filled in together for the change.
        activity.findViewById<EditText>(R.id.edtPassword).setText("secret123")
        activity.findViewById<EditText>(R.id.edtNewPassword).setText("newsecret")
        activity.findViewById<TextView>(R.id.txtEditProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val customer = store.customers.first { it.id == "1" }
        assertEquals("Khalid", customer.lastname)
        // The store now holds the new password.
        assertEquals("newsecret", customer.password)
        // The copy kept in shared preferences follows the saved name.
        assertEquals("Khalid", Global.getStringFromSharedPref(activity, Constants.PREFS_USER_LAST_NAME))
        assertTrue(activity.isFinishing)
    }
}
