/*
 * Fills RegisterActivity's fields under Robolectric, picks a birth date in the popup wheel picker
 * and creates the account. It then checks the customer saved in the store, the signed-in state and
 * the activity's result. A second test cancels the Google picker and expects no snackbar.
 */
package com.melrolix.miniso.register

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.WheelView
import com.melrolix.miniso.register.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegisterActivityTest : StoreTest() {

    @Test
    fun newCustomerIsRegisteredWithThePickedBirthDate() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        for ((id, text) in listOf(R.id.edtFirstName to "Lina", R.id.edtLastName to "Haddad", R.id.edtEmail to "lina@example.com",
                R.id.edtPassword to "lina1234", R.id.edtConfirmPassword to "lina1234"))
            activity.findViewById<EditText>(id).setText(text)
        // Tapping the date field opens the wheel picker in a popup window, read back as the
        // application's latest popup.
        activity.findViewById<EditText>(R.id.edtDob).performClick()
        val picker = shadowOf(activity.application).latestPopupWindow.contentView
        // Wheel indexes start at 0: year index 1990 - 1950 = 40 gives 1990, month index 4 gives
        // May and day index 19 gives the 20th.
        picker.findViewById<WheelView>(R.id.pickerYear).setSeletion(1990 - 1950)
        picker.findViewById<WheelView>(R.id.pickerMonth).setSeletion(4)
        picker.findViewById<WheelView>(R.id.pickerDay).setSeletion(19)
        picker.findViewById<TextView>(R.id.btnConfirm).performClick()
        // The field shows day-month-year while the store receives year-month-day, as the two date
        // assertions show.
        assertEquals("20-05-1990", activity.findViewById<EditText>(R.id.edtDob).text.toString())
        activity.findViewById<TextView>(R.id.txtCreateAccount).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val customer = store.customers.first { it.email == "lina@example.com" }
        assertEquals("lina1234", customer.password)
        assertEquals("1990-05-20", customer.dob)
        assertEquals(customer.id, Global.getUserID(activity))
        // The password is sent to the store but not kept in preferences.
        assertEquals("", Global.getStringFromSharedPref(activity, Constants.PREFS_USER_PASSWORD))
        assertTrue(Global.isUserLoggedIn(activity))
        assertEquals(Constants.LOGIN_RESULT_CODE, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledGooglePickerShowsNoError() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.relGoogle).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // A cancelled picker returns RESULT_CANCELED with no data, which must not bring up an
        // error snackbar.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }
}
