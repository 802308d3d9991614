/*
 * Opens the address passed in the "value" extra inside a JavaScript-enabled web view, keeping a
 * progress dialog up until the first page finishes or fails. The custom WebViewClient keeps
 * ordinary links in the same view and hands mailto: and tel: links to other apps, while the back
 * key steps through the web history before closing the screen. On API 26 and later the context is
 * rebuilt with the stored app language before the activity attaches.
 */
package com.melrolix.miniso.cms.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import kotlinx.android.synthetic.main.activity_webview.*
import java.util.Locale

class WebViewActivity : BaseActivity() {
    /**
     * True while the progress dialog shown by initializeFields is up; cleared when a page finishes
     * or fails.
     */
    private var isLoaded = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar(){
        Global.setBackArrowColor(this@WebViewActivity, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)

        if(intent.hasExtra("strTitle")){
            txtToolbarHeader.text = intent.getStringExtra("strTitle")
        }
    }

    private fun initializeFields() {
        AppController.instance.setLocale()

        webview.settings.javaScriptEnabled = true

        if(intent.hasExtra("value")){
            // A missing or empty value leaves the web view blank with no dialog.
            if(!intent.getStringExtra("value").isNullOrEmpty()){

                if(!isLoaded){
                    isLoaded = true
                    showProgressDialog("")
                }

                // The client is installed before loadUrl so the first load already reports its
                // finish or error to it, which hides the dialog.
                handleWebView()
                webview.loadUrl(intent.getStringExtra("value").toString())
            }
        }

    }

    private fun onClickListeners(){
        linBackArrow.setOnClickListener { onBackPressed() }
    }


    private fun handleWebView(){
        webview.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val intent:Intent

                // mailto: opens a compose screen and tel: the dialer, both with the tapped
                // address; nothing is sent or called directly.
                if (request.url.toString().startsWith("mailto:") ) {
                    intent = Intent(Intent.ACTION_SENDTO, request.url)
                }
                else if(request.url.toString().startsWith("tel:") ){
                    intent = Intent(Intent.ACTION_DIAL,request.url)
                }
                else{
                    // Loading it here and returning true keeps every other link inside this view
                    // instead of an outside browser.
                    view.loadUrl(request.url.toString())
                    return true
                }

                // With no app for the link, the tap does nothing.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgressDialog()
                isLoaded = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                hideProgressDialog()
                isLoaded = false
            }

        }

    }

    private fun setFonts(){
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    override fun attachBaseContext(newBase: Context) {
        var context = newBase
        // Below API 26 the base context is used as given.
        if (Build.VERSION.SDK_INT >= 26) {
            val configuration = newBase.resources.configuration
            configuration.setLocale(
                Locale(Global.getStringFromSharedPref(newBase, Constants.PREFS_APP_LANG).toLowerCase()))
            context = newBase.createConfigurationContext(configuration)
        }
        super.attachBaseContext(context)
    }

    override fun onBackPressed() {
        // Back first walks the page history; only with no earlier page does it close the screen.
        if(webview.canGoBack()){
            webview.goBack()
        }
        else{
            finish()
        }
    }


}
