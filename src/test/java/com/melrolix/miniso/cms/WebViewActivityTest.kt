/*
 * Follows the Facebook icon from the account tab of HomeActivity into WebViewActivity, then checks
 * the toolbar title and the URL the WebView loads.
 */
package com.melrolix.miniso.cms

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.cms.activity.WebViewActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebViewActivityTest : StoreTest() {

    @Test
    fun facebookLinkOpensInTheInAppBrowser() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.action_account).performClick()
        // The account tab is shown and idled first, because the icon sits in that tab's view.
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.imgFacebook).performClick()
        // Built from the started intent so the link and title it carries reach the page.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        assertEquals(home.getString(R.string.fb_page), page.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        // The WebView loads Global.FB_LINK unchanged.
        assertEquals(Global.FB_LINK, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
