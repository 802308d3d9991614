/*
 * Starts the app process: onCreate stores itself in the companion instance, starts the Facebook,
 * Zopim, Branch, Pushwoosh and Firebase analytics setup, then applies the app language and font.
 * The language code lives in shared preferences under Constants.PREFS_APP_LANG, and each language
 * method saves it before calling setLocale, because setLocale reads it back from there. A single
 * Volley RequestQueue is created on first use and shared by every addToRequestQueue call.
 */
package com.melrolix.miniso.helper

import android.app.Application
import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.facebook.FacebookSdk
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.events.CustomEvents
import com.pushwoosh.Pushwoosh
import com.zopim.android.sdk.api.ZopimChat

import io.branch.referral.Branch

import java.util.Locale

class AppController : Application() {

    companion object {
        /**
         * Assigned at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException, and the private setter stops other code from
         * replacing it.
         */
        lateinit var instance: AppController
            private set
    }

    private var mRequestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this

        FacebookSdk.sdkInitialize(this)
        //Zopim Chat Initialize
        ZopimChat.init(resources.getString(R.string.zopim_chat_key))

        //Branch.io
        Branch.getAutoInstance(this)
        Branch.disableDebugMode()
        Branch.disableLogging()

        //Set default language and font
        val storedLang = Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)
        // On first launch the value is seeded and then flipped by changeLanguage: an English
        // display language saves "ar", which changeLanguage turns into "en"; any other language
        // saves "en", which becomes "ar".
        if(storedLang.isNullOrEmpty()){
            if (Locale.getDefault().displayLanguage.equals("English", ignoreCase = true)) {
                Global.saveStringInSharedPref(this, Constants.PREFS_APP_LANG, "ar")
                changeLanguage()
            } else {
                Global.saveStringInSharedPref(this, Constants.PREFS_APP_LANG, "en")
                changeLanguage()
            }
        }else{
            setLocale()
            Global.setFont(Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG), this)
        }

        //Pushwoosh
        Pushwoosh.getInstance().registerForPushNotifications()

        //Firebase Analytics
        CustomEvents.setFirebaseAnalytics(this)
    }

    /**
     * This method is for change language dynamically.
     */
    fun changeLanguage() {
        val langCode = Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)
        // Toggles the language: a stored "en" switches to Arabic, and any other value, empty
        // included, switches to English.
        if (langCode == "en") {
            arabicLanguage()
        } else {
            englishLanguage()
        }
    }

    /**
     * This method is for set language and fonts to arabic.
     */
    fun arabicLanguage() {
        Global.saveStringInSharedPref(this@AppController, Constants.PREFS_APP_LANG, "ar")
        setLocale()
        Global.setFont("ar", this@AppController)
    }

    /**
     * This method is for set language and fonts to english.
     */
    fun englishLanguage() {
        Global.saveStringInSharedPref(this@AppController, Constants.PREFS_APP_LANG, "en")
        setLocale()
        Global.setFont("en", this@AppController)
    }

    /**
     * This method is for set language type.
     */
    fun setLocale() {
        val dm = resources.displayMetrics
        val conf = resources.configuration
        // Lowercases the stored code, builds a Locale from it and pushes it into the application
        // resources' configuration.
        conf.setLocale(Locale((Global.getStringFromSharedPref(this, Constants.PREFS_APP_LANG)).lowercase(Locale.getDefault())))
        resources.updateConfiguration(conf, dm)
    }

    private fun initInstaBug() {
    }

    fun getRequestQueue(): RequestQueue? {
        // Created on the first call with the application context, then reused.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(applicationContext)
        }
        return mRequestQueue
    }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // An empty tag is replaced by "ContentValues", so every queued request carries a non-empty
        // tag.
        req.tag = if (TextUtils.isEmpty(tag)) "ContentValues" else tag
        getRequestQueue()?.add(req)
    }
}
