/*
 * Runs under Robolectric and checks the language stored in shared preferences under
 * Constants.PREFS_APP_LANG, read through Global, for two device locales set by the config
 * qualifiers. The value must equal the locale before AppController.instance.onCreate() runs and
 * must stay the same after it.
 */
package com.melrolix.miniso.helper

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {

    private fun storedLanguage(): String {
        val app = RuntimeEnvironment.getApplication()
        return Global.getStringFromSharedPref(app, Constants.PREFS_APP_LANG)
    }

    @Test
    @Config(qualifiers = "en")
    fun firstRunOnEnglishDeviceKeepsEnglishForTheNextStart() {
        assertEquals("en", storedLanguage())
        AppController.instance.onCreate()
        assertEquals("en", storedLanguage())
    }

    @Test
    @Config(qualifiers = "ar")
    fun firstRunOnOtherDeviceChoosesArabicAndKeepsIt() {
        assertEquals("ar", storedLanguage())
        AppController.instance.onCreate()
        assertEquals("ar", storedLanguage())
    }
}
