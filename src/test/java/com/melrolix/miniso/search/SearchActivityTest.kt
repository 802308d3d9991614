/*
 * Exercises the search and barcode flows from HomeActivity under Robolectric. Captured for-result
 * intents start SearchActivity or BarCodeActivity, and their results, with codes 509 and 300, are
 * fed back to home by hand. A text search must open the chosen category's list under tag 6. A
 * scanned or typed code must start ProductDetailActivity for the matching product, and a code with
 * no match must show an alert instead.
 */
package com.melrolix.miniso.search

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.search.activity.BarCodeActivity
import com.melrolix.miniso.search.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer

class SearchActivityTest : StoreTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    /** Opens the scanner from Home's toolbar, scans [code] with the scanner view and hands the result back to Home. */
    private fun scan(home: HomeActivity, code: String) {
        // Camera permission is granted up front so the scanner starts without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the beep plays
        home.findViewById<View>(R.id.ivScannerToolbar).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(BarCodeActivity::class.java, started.intent).setup().get()
        // The scan is delivered by calling handleResult directly with a result built for EAN-13,
        // with no raw bytes or points.
        scanner.handleResult(Result(code, null, null, BarcodeFormat.EAN_13))
        assertEquals(300, shadowOf(scanner).resultCode)
        // The scanner's result code and intent are passed back to home as the answer to the
        // original request.
        shadowOf(home).receiveResult(started.intent, 300, shadowOf(scanner).resultIntent)
        idle()
    }

    @Test
    fun textSearchShowsResultsAndReturnsTheCategoryToHome() {
        val home = home()
        home.findViewById<View>(R.id.ivSearchToolbar).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, started.intent.component?.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rvSearch)
        // Partial text is enough; idling lets the search finish before the list is laid out.
        search.findViewById<EditText>(R.id.edtSearch).setText("Kitch")
        idle()
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Exactly one entry matches, and it is the Kitchen category.
        assertEquals(1, list.adapter?.itemCount)
        assertEquals("Kitchen", list.getChildAt(0).findViewById<TextView>(R.id.txtTitle).text.toString())
        list.getChildAt(0).findViewById<RelativeLayout>(R.id.relMainHolder).performClick()
        // Tapping the entry sets result 509 on the search screen; home then opens the category's
        // list with its id in the categoryId argument.
        assertEquals(509, shadowOf(search).resultCode)
        shadowOf(home).receiveResult(started.intent, 509, shadowOf(search).resultIntent)
        idle()
        assertEquals("Kitchen", home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        assertEquals("10", home.supportFragmentManager.findFragmentByTag("6")?.arguments?.getString("categoryId"))
    }

    @Test
    fun scannedCodeOpensItsProduct() {
        val home = home()
        scan(home, "6921734900011")
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component?.className)
        assertEquals("101", next.getStringExtra("productID"))
    }

    @Test
    fun codeWithNoMatchShowsTheInvalidBarcodeAlert() {
        val home = home()
        scan(home, "0000000000000")
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(home.getString(R.string.no_match_found), shadowOf(alert).message.toString())
        assertTrue(alert.isShowing)
        // No product screen may start; nextStartedActivity may be null here, which the test
        // accepts.
        assertNotEquals(ProductDetailActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    @Test
    fun codeTypedInKeyboardModeOpensItsProduct() {
        val scanner = Robolectric.buildActivity(BarCodeActivity::class.java).setup().get()
        // Switching to keyboard mode lets the code be typed; setting the text alone, with no
        // confirm tap, starts the product screen.
        scanner.findViewById<View>(R.id.linKeyboard).performClick()
        scanner.findViewById<EditText>(R.id.edtBarcode).setText("6921734900059")
        idle()
        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component?.className)
        assertEquals("103", next.getStringExtra("productID"))
    }
}
