/*
 * Checks the forgot-password sheet on LoginActivity: the entered email reaches the store's
 * password-reset list, and a success snackbar follows.
 */
package com.melrolix.miniso.forgot_password

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.forgot_password.fragment.ForgotPasswordBottomSheet
import com.melrolix.miniso.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForgotPasswordBottomSheetTest : StoreTest() {

    @Test
    fun resetRequestIsRecordedAndConfirmed() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.txtForgotPassword).performClick()
        // Idling commits the fragment transaction, so the sheet can be found by its "Bottom Sheet"
        // tag and has a dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("Bottom Sheet") as ForgotPasswordBottomSheet).dialog!!
        dialog.findViewById<EditText>(R.id.edtEmail).setText("omar@example.com")
        dialog.findViewById<TextView>(R.id.txtReset).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one request is recorded, carrying the typed email.
        assertEquals(listOf("omar@example.com"), store.passwordResets)
        assertEquals(activity.getString(R.string.forgot_password_success_msg),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
