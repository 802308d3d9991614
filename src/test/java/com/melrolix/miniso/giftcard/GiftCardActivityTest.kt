/*
 * Checks the gift card purchase on GiftCardActivity for customer 1. filledForm fills and submits
 * the form, then each test reads either the stored quote and the started checkout, or the
 * validation message. A valid purchase creates a gift quote in the store and opens
 * CheckoutReviewActivity, whose ordered-items row leads to CheckoutGiftCardListActivity. An empty
 * recipient email must stop the purchase before anything is stored or started.
 */
package com.melrolix.miniso.giftcard

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.checkout.activity.CheckoutGiftCardListActivity
import com.melrolix.miniso.checkout.activity.CheckoutReviewActivity
import com.melrolix.miniso.giftcard.activity.GiftCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GiftCardActivityTest : StoreTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the screen for customer 1, picks the first amount (5 KD) and fills the recipient. */
    private fun filledForm(email: String): GiftCardActivity {
        signIn()
        val activity = Robolectric.buildActivity(GiftCardActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GiftCardActivity::class.java)).setup().get()
        idle()
        // Tapping the amount field opens a picker dialog; pressing Done without moving it keeps
        // its first amount.
        activity.findViewById<EditText>(R.id.edtAmount).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDone).performClick()
        activity.findViewById<EditText>(R.id.edtRecipientEmail).setText(email)
        activity.findViewById<EditText>(R.id.edtRecipient).setText("Ali")
        // Idling after the purchase lets the request and its result run.
        activity.findViewById<TextView>(R.id.txtPurchase).performClick()
        idle()
        return activity
    }

    @Test
    fun buyingAGiftCardPutsItInTheCartAndOpensCheckout() {
        val activity = filledForm("ali@example.com")
        // Exactly one gift quote with one line must exist for the customer; single throws
        // otherwise.
        val gift = store.quotes.values.single { it.customerId == "1" && it.isGift }.lines.single().gift!!
        assertEquals(5.0, gift["amount"]!!.toDouble(), 0.001)
        assertEquals("ali@example.com", gift["email"])
        // The sender name must match the first stored customer's full name.
        assertEquals(store.customers[0].firstname + " " + store.customers[0].lastname, gift["from"])
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(CheckoutReviewActivity::class.java.name, review.component?.className)
        // The review's ordered items open the order's gift card list
        val reviewActivity = Robolectric.buildActivity(CheckoutReviewActivity::class.java, review).setup().get()
        // For a gift quote, the ordered-items row opens the gift card list rather than the item
        // list.
        reviewActivity.findViewById<View>(R.id.relItemOrdered).performClick()
        val list = shadowOf(reviewActivity).nextStartedActivity
        assertEquals(CheckoutGiftCardListActivity::class.java.name, list.component?.className)
        val cards = Robolectric.buildActivity(CheckoutGiftCardListActivity::class.java, list).setup().get()
        assertEquals(1, cards.findViewById<RecyclerView>(R.id.rvGiftCardListing).adapter!!.itemCount)
    }

    @Test
    fun emptyRecipientEmailShowsItsMessage() {
        val activity = filledForm("")
        assertEquals(activity.getString(R.string.empty_recipient_email),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        // No quote exists at all, so the validation ran before anything reached the store.
        assertEquals(0, store.quotes.size)
    }
}
