/*
 * Shows a fullscreen splash, writes default store settings on first run and reads the push token,
 * then after three seconds either opens HomeActivity or reveals a language chooser. The order in
 * onCreate matters: setUpStore writes defaults and then calls initializeFields, which picks the
 * logo for the current language and schedules the delayed check. The shared-preference flag
 * PREFS_isLangSelectionShown, set to "yes" by either language button, decides which path the timer
 * takes. onStart starts a Branch session and copies any deep-link id, target and name into shared
 * preferences, and onDestroy drops the pending timer.
 */
package com.melrolix.miniso.splash.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.content.Intent
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.pushwoosh.Pushwoosh
import io.branch.referral.Branch
import java.security.MessageDigest
import kotlin.text.Charsets
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    // Kept so onDestroy can cancel the delayed navigation posted in initializeFields; it stays
    // null until that method runs.
    private var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        printKeyHash()
        // setUpStore also calls initializeFields, so the timer starts here; setFonts and
        // onClickListeners still run synchronously, well before the 3 s callback.
        setUpStore()
        setUpToken()
        setFonts()
        onClickListeners()
    }

    private fun initializeFields() {
        if (Global.isEnglishLanguage(this@SplashActivity)) {
            imgLogo.setImageResource(R.drawable.logo_en)
        } else {
            imgLogo.setImageResource(R.drawable.logo_ar)
        }
        setDeviceDensity()
        handler = Handler()
        // After 3000 ms, a stored "yes" means a language was already picked, so it goes straight
        // home. Any other value, including an unset preference, shows the language chooser
        // instead.
        handler!!.postDelayed({
            if (Global.getStringFromSharedPref(
                    this@SplashActivity,
                    Constants.PREFS_isLangSelectionShown
                ) == "yes"
            ) {
                goToHome()
            } else {
                animateLogo()
            }
        }, 3000)
    }

    private fun setFonts() {
        txtChooseLangAr.typeface = Global.getFontArabicBoldOnly()
        txtChooseLangEn.typeface = Global.getFontEnglishBoldOnly()
        txtEnglish.typeface = Global.getFontEnglishBoldOnly()
        txtArabic.typeface = Global.getFontArabicBoldOnly()
    }

    private fun onClickListeners() {
        // Each button stores the flag so later launches skip the chooser, switches the app
        // language through AppController, and then leaves the splash.
        linEnglish.setOnClickListener {
            Global.saveStringInSharedPref(
                this@SplashActivity,
                Constants.PREFS_isLangSelectionShown,
                "yes"
            )
            AppController.instance.englishLanguage()
            goToHome()
        }
        linArabic.setOnClickListener {
            Global.saveStringInSharedPref(
                this@SplashActivity,
                Constants.PREFS_isLangSelectionShown,
                "yes"
            )
            AppController.instance.arabicLanguage()
            goToHome()
        }
    }

    private fun animateLogo() {
        linLanguage.setVisibility(View.VISIBLE)

        //Logo Animation - Y-Axis
        val yTranslate =
            resources.getDimension(R.dimen._minus60sdp) + resources.getDimension(R.dimen._minus60sdp)
        imgLogo.animate().translationY(yTranslate).setDuration(700)

        //Lang layout Animation - X-Axis
        linLanguage.animate().translationX(0f).setDuration(700)
    }

    private fun setDeviceDensity() {
        // The value from Global is divided by 320 and stored globally; for example, a width of
        // 1080 gives 3.375.
        Constants.DEVICE_DENSITY = (Global.getDeviceWidthInDouble(this@SplashActivity) / 320)
    }

    private fun setUpStore() {
        // Defaults are written only when no country code is stored yet, so a country saved earlier
        // is never overwritten.
        if (Global.getStringFromSharedPref(
                this@SplashActivity,
                Constants.PREFS_COUNTRY_CODE
            ).length == 0
        ) {
            Global.saveStringInSharedPref(
                this@SplashActivity,
                Constants.PREFS_COUNTRY_NAME_EN,
                "Kuwait"
            )
            Global.saveStringInSharedPref(
                this@SplashActivity,
                Constants.PREFS_COUNTRY_NAME_AR,
                "الكويت"
            )
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_COUNTRY_CODE, "KW")
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_CURRENCY_EN, "KD")
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_CURRENCY_AR, "د.ك")
            Global.saveStringInSharedPref(this@SplashActivity, Constants.PREFS_COUNTRY_FLAG, "")
        }
        // Called after the defaults are saved, so the logo, density and timer setup run with store
        // settings already present.
        initializeFields()
    }

    private fun goToHome() {
        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK removes the splash and anything below it, so Back from
        // home does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        this@SplashActivity.finish()
        // Runs after finish so the exit uses the fade animations instead of the default
        // transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    private fun setUpToken() {
        // A null token is stored as "", so DEVICE_TOKEN is never null after this call.
        Constants.DEVICE_TOKEN = Pushwoosh.getInstance().getPushToken() ?: ""
    }

    private fun printKeyHash() {
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash =
                    String(Base64.encode(md.digest(), Base64.DEFAULT), Charsets.UTF_8)
            }
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Branch init
        Branch.getInstance()
            .initSession(Branch.BranchReferralInitListener { referringParams, error ->
                if (error == null) {
                    // Values are stored only when an id key exists and is non-empty; target and
                    // name fall back to "" when absent.
                    if (referringParams != null && referringParams.has("id") && referringParams.getString(
                            "id"
                        ) != null && referringParams.getString("id").length != 0
                    ) {
                        Global.saveStringInSharedPref(
                            this@SplashActivity,
                            "is_from_deeplink",
                            "yes"
                        )
                        Global.saveStringInSharedPref(
                            this@SplashActivity,
                            "deeplink_target",
                            referringParams.optString("target", "")
                        )
                        Global.saveStringInSharedPref(
                            this@SplashActivity,
                            "deeplink_id",
                            referringParams.optString("id", "")
                        )
                        Global.saveStringInSharedPref(
                            this@SplashActivity,
                            "deeplink_name",
                            referringParams.optString("name", "")
                        )
                    } else {
                        // Otherwise all four keys are cleared, so a deep link from a previous
                        // launch is not acted on again.
                        Global.saveStringInSharedPref(this@SplashActivity, "is_from_deeplink", "")
                        Global.saveStringInSharedPref(this@SplashActivity, "deeplink_target", "")
                        Global.saveStringInSharedPref(this@SplashActivity, "deeplink_id", "")
                        Global.saveStringInSharedPref(this@SplashActivity, "deeplink_name", "")
                    }
                }
            }, this.intent.data, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes this.intent return the new intent, so the next onStart hands its data to
        // Branch.
        setIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all callbacks stops the 3 s navigation from running after the activity is
        // destroyed.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
    }
}
