/*
 * Fetches a CMS page named by the "value" intent extra and shows it: cmsApi requests it off the
 * main thread, then renders the returned HTML content in the web view and puts its title in the
 * toolbar. A progress dialog covers the request until it succeeds or fails, and the subscription
 * kept in disposable is released in onDestroy.
 */
package com.melrolix.miniso.cms.activity

import android.app.Dialog
import android.os.Bundle
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cms.*

class CmsActivity : BaseActivity() {

    private var progressDialog: Dialog? = null
    // Holds the live request so onDestroy can cancel it, and no callback then reaches this
    // screen's views after it is destroyed.
    private var disposable: Disposable? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)

        initializeToolbar()
        initializeFields()
        setFonts()

    }

    private fun initializeToolbar(){
        Global.setBackArrowColor(this@CmsActivity, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        AppController.instance.setLocale()

        if(intent.hasExtra("value")){
            // For an extra of about, the path becomes cmsPage/about?lang= followed by the
            // Global.getLanguage result; without the extra no request is made and the page stays
            // empty.
            cmsApi("cmsPage/" + intent.getStringExtra("value") + "?lang=" + Global.getLanguage(this))
        }

        linBackArrow.setOnClickListener { onBackPressed() }

    }

    private fun setFonts(){
        txtToolbarHeader.typeface = Global.fontNavBar
    }

    private fun cmsApi(strUrl: String) {

        // With a status of 0 nothing is requested and no message appears.
        if (NetworkUtil.getConnectivityStatus(this@CmsActivity) != 0) {
            showProgressDialog("")
            disposable = Global.getApiService()
                .getCmsData(strUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressDialog()

                        if(response != null){
                            // The content goes through Global.getWebViewData before it is loaded
                            // as UTF-8 HTML with no base URL.
                            webView.loadDataWithBaseURL(null,
                                Global.getWebViewData(this, response.content) ,"text/html", "utf-8", "")
                            txtToolbarHeader.text = response.title
                        }
                        else{
                            Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                        }
                    },
                    { error ->
                        hideProgressDialog()
                        // Any error from the request ends in the same generic snackbar as a null
                        // response.
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(disposable != null && !disposable!!.isDisposed)  {
            disposable?.dispose()
        }
    }

}
