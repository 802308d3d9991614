/*
 * Tests AddAddressActivity and the map screens it uses, with the signed-in seeded customer. The
 * cases cover picking a phone code, the manual-entry path on SDK 22, applying the map without
 * location permission, and a full search-pick-apply flow that fills governorate, area and block
 * before saving to the store. The maps calls run on Volley's own threads, so answers counts
 * finished requests and the tests wait on cumulative totals between steps.
 */
package com.melrolix.miniso.address

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ListView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.address.activity.AddAddressActivity
import com.melrolix.miniso.address.activity.MapLocationAcitivity
import com.melrolix.miniso.address.activity.SearchAddressActivity
import com.melrolix.miniso.address.model.BaseModel
import com.melrolix.miniso.countrylist.activity.SelectCountryActivity
import com.melrolix.miniso.helper.AppController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.atomic.AtomicInteger

class AddAddressActivityTest : StoreTest() {

    /**
     * Signs in before building, because the screen reads the user from the preferences.
     */
    private fun open(): AddAddressActivity {
        signIn()
        return Robolectric.buildActivity(AddAddressActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun pickAPhoneCode() {
        val add = open()
        add.click(R.id.txtPhoneCode)
        // The row whose name matches is tapped through its linMainHolder view.
        add.openForResult(SelectCountryActivity::class.java) { it.tapRow(R.id.rvCountries, R.id.txtName, "Saudi Arabia (+966)", R.id.linMainHolder) }
        assertEquals("+966", add.text(R.id.txtPhoneCode))
    }

    // the maps web calls go through Volley's own threads: the function returned waits until n are handed back
    private fun answers(): (Int) -> Unit {
        val answered = AtomicInteger()
        AppController.instance.getRequestQueue()!!.addRequestFinishedListener<Any> { answered.incrementAndGet() }
        // Polls up to 500 times at 10 ms each, about 5 seconds, idling the looper so Volley's
        // answers reach the screens; n counts from when answers was called, and if the total is
        // never reached it returns anyway and the assertions fail.
        return { n -> repeat(500) { if (answered.get() < n) { Thread.sleep(10); idle() } } }
    }

    @Test
    fun enterAnAddressBelowAndroid6() {
        signIn()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is 22 only while the activity is built, so onCreate takes its pre-6.0 path;
        // finally restores the real value even if setup throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        val add = try { Robolectric.buildActivity(AddAddressActivity::class.java).setup().get() }
            finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        add.click(R.id.txtEnterAddressButton)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.linAddressFields).visibility)
    }

    @Test
    fun applyTheMapWithoutLocationPermission() {
        val waitAnswers = answers()
        val map = Robolectric.buildActivity(MapLocationAcitivity::class.java,
            Intent(AppController.instance, MapLocationAcitivity::class.java).putExtra("isFromPermissionDenied", "yes")).setup().get()
        map.click(R.id.btnApply)
        // Waits for the one maps answer that the apply step needs.
        waitAnswers(1)
        assertEquals("Kuwait City", (shadowOf(map).resultIntent.getSerializableExtra("address_model") as BaseModel).area)
    }

    @Test
    fun pickAPlaceFromTheAddressSearch() {
        val waitAnswers = answers()
        // Granting both location permissions lets the location button open the map.
        shadowOf(AppController.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val add = open()
        add.click(R.id.txtLocationButton)
        add.openForResult(MapLocationAcitivity::class.java) { map ->
            map.click(R.id.relSearch)
            map.openForResult(SearchAddressActivity::class.java) { search ->
                search.type(R.id.edtSearch, "Jabr")
                // The first answer holds the search suggestions for "Jabr".
                waitAnswers(1)
                val list = search.findViewById<ListView>(R.id.listView)
                assertEquals("Jabriya", (list.adapter.getItem(0) as BaseModel).name)
                list.performItemClick(null, 0, 0)
            }
            // The running totals are 2 after the place is picked and 3 after apply.
            waitAnswers(2)
            map.click(R.id.btnApply)
            waitAnswers(3)
        }
        // The block value appears both in the txtBlock label and in the edtBlock field.
        assertEquals(listOf("Hawalli", "Jabriya", "Block 1", "Block 1"),
            listOf(R.id.txtGovernorate, R.id.txtArea, R.id.txtBlock, R.id.edtBlock).map { add.text(it) })
        add.type(R.id.edtContactNumber, "55511122")
        add.type(R.id.edtStreet, "Street 1")
        add.type(R.id.edtBuilding, "3")
        add.click(R.id.txtAddAddressButton)
        // 110 is the result code the screen sets after a successful save.
        assertEquals(110, shadowOf(add).resultCode)
        assertEquals("Block 1", store.addresses.last().fields["block"])
    }
}
