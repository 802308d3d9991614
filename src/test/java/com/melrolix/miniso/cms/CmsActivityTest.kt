/*
 * Opens the terms page from HelpActivity and checks that CmsActivity shows the page's title and
 * loads its text into the WebView.
 */
package com.melrolix.miniso.cms

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.cms.activity.CmsActivity
import com.melrolix.miniso.help.activity.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CmsActivityTest : StoreTest() {

    @Test
    fun helpOpensTheTermsPageWithItsText() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        help.findViewById<View>(R.id.relTerms).performClick()
        // CmsActivity is built from the intent the Terms row started, so that intent's extras
        // choose the page.
        val cms = Robolectric.buildActivity(CmsActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        // Idling lets the page content arrive before the title and the WebView are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Terms & Conditions", cms.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        // The text is loaded as data with a base URL rather than through loadUrl, so it is read
        // from lastLoadDataWithBaseURL.
        val page = shadowOf(cms.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // The page itself is the failure message, so a failing run prints it.
        assertTrue(page, page.contains("Orders are confirmed once paid"))
    }
}
