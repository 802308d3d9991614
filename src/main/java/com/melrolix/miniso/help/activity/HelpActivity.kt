package com.melrolix.miniso.help.activity

import android.content.Intent
import android.os.Bundle

import com.melrolix.miniso.R
import com.melrolix.miniso.cms.activity.CmsActivity
import com.melrolix.miniso.faq.activity.FaqActivity
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global

import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    /*----- Override Methods Start -----*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view references below are used.
        setContentView(R.layout.activity_help)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }
    /*----- Override Methods Finish -----*/

    /*------- Other Methods Start ------*/
    /**
     * This method is for initialize toolbar.
     */
    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.need_help)
        //Set Back Arrow Based On Language Selection
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    /**
     * This method is for initialize the all fields.
     */
    private fun initializeFields() {

    }

    /**
     * This method is for set fonts.
     */
    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtFaq.typeface = Global.fontSemiBold
        txtAbout.typeface = Global.fontSemiBold
        txtTerms.typeface = Global.fontSemiBold
        txtPrivacy.typeface = Global.fontSemiBold
    }

    /**
     * This method is for initialize click listeners.
     */
    private fun onClickListeners() {
        // The toolbar back arrow behaves the same as the system back action.
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        relFaq.setOnClickListener {
            startActivity(Intent(this, FaqActivity::class.java))
        }

        relAbout.setOnClickListener {
            // Each page has a separate id per language. The id is chosen on every click, so a
            // language change is picked up without resetting the listeners.
            redirectToWebView(if(Global.isEnglishLanguage(this)) "7" else "13")
        }

        relTerms.setOnClickListener {
            redirectToWebView(if(Global.isEnglishLanguage(this)) "12" else "17")
        }

        relPrivacy.setOnClickListener {
            redirectToWebView(if(Global.isEnglishLanguage(this)) "4" else "15")
        }
    }

    /**
     * This method is used for redirect to webview screen.
     */
    private fun redirectToWebView(cmsId: String) {
        val intent = Intent(this, CmsActivity::class.java)
        // The id travels as a String under the key "value"; the receiving screen must read the
        // same key and type.
        intent.putExtra("value", cmsId)
        startActivity(intent)
    }
    /*----- Other Methods Finish ------*/
}
