/*
 * Shared Robolectric helpers for this package: a looper idle, a parent-child result round trip,
 * row taps, click, type and text, picker search checks and snackbar reads. After them come the
 * address-list tests, which run against the seeded customer "1". Each test signs in, opens
 * AddressListingActivity and drives its child screens through openForResult, and then checks both
 * the store's address fields and the list on screen. The tests cover adding an address after the
 * empty-block message, editing an address with a different block, and making an address the
 * default before deleting the other one.
 */
package com.melrolix.miniso.address

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.address.activity.AddAddressActivity
import com.melrolix.miniso.address.activity.AddressListingActivity
import com.melrolix.miniso.address.activity.AreaListActivity
import com.melrolix.miniso.address.activity.BlockListActivity
import com.melrolix.miniso.address.activity.GovernorateListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import store.Address

/**
 * Also used by the other test files in this package.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Opens the screen that [this] just started for a result, lets [act] use it, and hands its result back. */
internal fun <T : Activity> Activity.openForResult(screen: Class<T>, act: (T) -> Unit) {
    // Takes the most recent activity started for a result, so call it right after the click that
    // started it.
    val started = shadowOf(this).nextStartedActivityForResult
    // The child is built from the same intent, so it receives the extras that the parent sent.
    val child = Robolectric.buildActivity(screen, started.intent).setup().get()
    idle()
    act(child)
    idle()
    // Hands the child's result code and intent back to the parent, as if the child had finished.
    shadowOf(this).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    idle()
}

/** Taps the [tap] view of the list row whose [id] view shows [text]. */
internal fun Activity.tapRow(list: Int, id: Int, text: String, tap: Int = id) {
    val rv = findViewById<RecyclerView>(list)
    (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(id)?.text == text }.findViewById<View>(tap).performClick()
}

/**
 * Idles after the click, so posted work finishes before the next step.
 */
internal fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
/**
 * Does not idle; text watchers run during setText.
 */
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
/** Searches a picker list for [term], deletes the text again and checks that every row is back. */
internal fun Activity.searchThenClear(term: String) {
    // Every picker these tests use shows its rows in rvGovernorate.
    val rows = findViewById<RecyclerView>(R.id.rvGovernorate).adapter!!
    val all = rows.itemCount
    click(R.id.ivSearchToolbar)
    type(R.id.edtSearch, term)
    // The term must match exactly one row.
    assertEquals(1, rows.itemCount)
    type(R.id.edtSearch, "")
    assertEquals(all, rows.itemCount)
}
internal fun Activity.snackbar() = text(com.google.android.material.R.id.snackbar_text)

class AddressListingActivityTest : StoreTest() {

    // Only customer "1" is signed in by open, so only that customer's addresses count.
    private fun addresses() = store.addresses.filter { it.customerId == "1" }

    private fun open(): AddressListingActivity {
        signIn()
        return Robolectric.buildActivity(AddressListingActivity::class.java).setup().get().also { idle() }
    }

    // Looks a row up by adapter position; !! fails if that row is not bound.
    private fun AddressListingActivity.row(i: Int) = findViewById<RecyclerView>(R.id.rvAddressListing).findViewHolderForAdapterPosition(i)!!.itemView

    // Copies the first address and overrides its ID (99), city, city ID and default flags; values
    // on the right of + win.
    private fun addSecondAddress() = store.addresses.add(Address("1", LinkedHashMap(addresses()[0].fields +
            mapOf("address_id" to "99", "city" to "Jabriya", "city_id" to "203", "is_default_billing" to "0", "is_default_shipping" to "0"))))

    @Test
    fun addAnAddressAfterTheEmptyBlockMessage() {
        val list = open()
        list.click(R.id.txtAddAddress)
        list.openForResult(AddAddressActivity::class.java) { add ->
            add.click(R.id.txtEnterAddressButton)
            add.type(R.id.edtContactNumber, "55511122")
            add.click(R.id.txtGovernorate)
            add.openForResult(GovernorateListActivity::class.java) { it.searchThenClear("Cap"); it.tapRow(R.id.rvGovernorate, R.id.txtTitle, "Capital") }
            add.click(R.id.txtArea)
            add.openForResult(AreaListActivity::class.java) { it.searchThenClear("Shu"); it.tapRow(R.id.rvGovernorate, R.id.txtTitle, "Shuwaikh") }
            assertEquals(View.VISIBLE, add.findViewById<View>(R.id.edtBlock).visibility)
            add.type(R.id.edtStreet, "Street 5")
            add.type(R.id.edtBuilding, "12")
            add.click(R.id.txtAddAddressButton)
            // With an empty block, the save is refused with the empty_block snackbar; the second
            // click, after a block is typed, saves the address.
            assertEquals(add.getString(R.string.empty_block), add.snackbar())
            add.type(R.id.edtBlock, "4")
            add.click(R.id.txtAddAddressButton)
        }
        val added = addresses().last().fields
        // phone_code comes out as "+965" even though no code was picked.
        assertEquals(listOf("Capital", "Shuwaikh", "4", "Street 5", "55511122", "+965"),
            listOf("region", "city", "block", "street", "telephone", "phone_code").map { added[it] })
        // The seeded address plus the new one make 2 rows.
        assertEquals(2, list.findViewById<RecyclerView>(R.id.rvAddressListing).adapter!!.itemCount)
    }

    @Test
    fun editAnAddressPickingAnotherBlock() {
        val list = open()
        list.row(0).findViewById<View>(R.id.txtEdit).performClick()
        list.openForResult(AddAddressActivity::class.java) { edit ->
            assertEquals("Salmiya", edit.text(R.id.txtArea))
            edit.click(R.id.txtBlock)
            edit.openForResult(BlockListActivity::class.java) { it.searchThenClear("3"); it.tapRow(R.id.rvGovernorate, R.id.txtTitle, "Block 3") }
            assertEquals("Block 3", edit.text(R.id.edtBlock))
            edit.click(R.id.txtAddAddressButton)
        }
        assertEquals("Block 3", addresses()[0].fields["block"])
        // The list shows the new block after the edit.
        assertEquals(true, list.text(R.id.txtAddress).contains("Block 3"))
    }

    @Test
    fun setAnAddressDefaultThenDeleteTheOldOne() {
        addSecondAddress()
        val list = open()
        list.row(1).findViewById<View>(R.id.txtMakeDefault).performClick()
        idle()
        // Making the second address default clears the flag on the first.
        assertEquals(listOf("0", "1"), addresses().map { it.fields["is_default_shipping"] })
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.txtDefaultAddress).visibility)
        list.row(0).findViewById<View>(R.id.txtRemove).performClick()
        idle()
        // Deleting row 0 leaves only the added address, ID 99.
        assertEquals(listOf("99"), addresses().map { it.id })
        assertEquals(1, list.findViewById<RecyclerView>(R.id.rvAddressListing).adapter!!.itemCount)
    }
}
