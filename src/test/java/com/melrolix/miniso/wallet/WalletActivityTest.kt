/*
 * Opens WalletActivity for a signed-in customer and redeems gift codes through RedeemBottomSheet,
 * checking that the screen and the backing store agree. wallet() signs in before it builds the
 * activity, so the activity loads that customer's wallet. redeem() opens the sheet, types the code
 * and submits it, idling the main looper after each click so that posted work runs before the next
 * step. The tests read the balance text, the adapter's item count and the Snackbar text, and
 * compare them with store.wallets from StoreTest.
 */
package com.melrolix.miniso.wallet

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.wallet.activity.RedeemBottomSheet
import com.melrolix.miniso.wallet.activity.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WalletActivityTest : StoreTest() {

    /**
     * idle() runs every main-looper task due now without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the wallet as AccountFragment does, for the signed-in customer 1 (5 KD, no transactions). */
    private fun wallet(): WalletActivity {
        signIn()
        return Robolectric.buildActivity(WalletActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WalletActivity::class.java))
            .setup().get().also { idle() }
    }

    private fun redeem(wallet: WalletActivity, code: String) {
        wallet.findViewById<TextView>(R.id.txtRedeem).performClick()
        // Without this idle the sheet's fragment transaction has not been committed,
        // findFragmentByTag gives null and the cast throws.
        idle()
        val dialog = (wallet.supportFragmentManager.findFragmentByTag("Bottom Sheet") as RedeemBottomSheet).dialog!!
        dialog.findViewById<EditText>(R.id.edtRedeem).setText(code)
        dialog.findViewById<TextView>(R.id.txtRedeemNow).performClick()
        idle()
    }

    private fun balance(wallet: WalletActivity) = wallet.findViewById<TextView>(R.id.txtBalance).text.toString()

    private fun transactions(wallet: WalletActivity) = wallet.findViewById<RecyclerView>(R.id.rvTransactions).adapter!!.itemCount

    /**
     * snackbar_text is the Material library's id for a Snackbar's message view.
     */
    private fun snackbar(wallet: WalletActivity) =
        wallet.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

    @Test
    fun redeemedCodeRaisesTheBalanceAndAddsATransaction() {
        val wallet = wallet()
        // endsWith ignores whatever currency text comes before the amount, which has three
        // decimals.
        assertEquals(true, balance(wallet).endsWith("5.000"))
        assertEquals(0, transactions(wallet))
        redeem(wallet, "GIFT-10KD-0002")
        // 5 KD plus the 10 KD code gives 15.000.
        assertEquals(true, balance(wallet).endsWith("15.000"))
        assertEquals(1, transactions(wallet))
        // Doubles are compared within 0.001.
        assertEquals(15.0, store.wallets["1"]!!.balance, 0.001)
    }

    @Test
    fun codeUsedTwiceIsRefused() {
        val wallet = wallet()
        redeem(wallet, "GIFT-5KD-0001")
        redeem(wallet, "GIFT-5KD-0001")
        assertEquals("This gift card has already been redeemed.", snackbar(wallet))
        // Only the first use counts: 5 + 5 = 10, with one transaction.
        assertEquals(true, balance(wallet).endsWith("10.000"))
        assertEquals(1, store.wallets["1"]!!.transactions.size)
    }
}
