/*
 * Opens the newsletter sheet from the account tab and checks three cases: the subscribe button is
 * disabled while the field is empty, a malformed address shows the error_email snackbar inside the
 * sheet's dialog, and a valid address reaches the store's newsletter list with a success snackbar.
 */
package com.melrolix.miniso.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.account.fragment.NewsLetterBottomSheet
import com.melrolix.miniso.home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NewsLetterBottomSheetTest : StoreTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun emptyOrBadEmailIsRefusedAndAGoodOneIsRecorded() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.action_account).performClick()
        idle()
        home.findViewById<View>(R.id.relSubscribe).performClick()
        idle()
        // The sheet is found by its "Bottom Sheet" tag, and its views are looked up in its dialog.
        val dialog = (home.supportFragmentManager.findFragmentByTag("Bottom Sheet") as NewsLetterBottomSheet).dialog!!
        val email = dialog.findViewById<EditText>(R.id.edtEmail)
        val subscribe = dialog.findViewById<TextView>(R.id.txtReset)
        assertFalse(subscribe.isEnabled)

        email.setText("not-an-email")
        subscribe.performClick()
        idle()
        assertEquals(home.getString(R.string.error_email),
            dialog.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        email.setText("new@example.com")
        subscribe.performClick()
        idle()
        // Only the valid address is recorded; the malformed one never reached the store.
        assertEquals(listOf("new@example.com"), store.newsletter)
        assertEquals(home.getString(R.string.news_letter_subscribed),
            home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
