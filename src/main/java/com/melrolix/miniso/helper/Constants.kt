/*
 * Groups app-wide values: device details, shared-preference key names for login, locale and Branch
 * deeplink data, and a few numeric codes. Entries declared var can be reassigned at runtime by any
 * code, so they act as shared global state.
 */
package com.melrolix.miniso.helper

import android.os.Build

object Constants {
    const val APP_VERSION = "1.0"
    const val DEVICE_TYPE = "Android"
    /**
     * Start as 0.0 and an empty string and hold whatever was last assigned to them.
     */
    var DEVICE_DENSITY = 0.0
    var DEVICE_TOKEN = ""
    /**
     * Read from Build once, when the object is first accessed.
     */
    val DEVICE_MODEL: String = Build.MODEL
    val OS_VERSION: String = Build.VERSION.RELEASE

    /*---- Login Preferences Start ----*/
    var PREFS_isUSER_LOGGED_IN = "no"
    var PREFS_USER_ID = "id"
    var PREFS_USER_FIRST_NAME = "first_name"
    var PREFS_USER_LAST_NAME = "last_name"
    var PREFS_USER_DOB = "date_of_birth"
    var PREFS_USER_EMAIL = "email"
    var PREFS_USER_TOKEN = "token"
    var PREFS_USER_PASSWORD = "password"
    var PREFS_SOCIAL_TYPE = "social_login_type"
    var PREFS_USER_GENDER = "gender"
    var PREFS_isGUEST_USER = "is_guest_user"
    /*---- Login Preferences Finish ----*/

    /*---- Locale Preferences Start ----*/
    val PREFS_APP_LANG = "app_language"
    /**
     * PREFS_APP_LANG above is the key AppController reads and writes, holding "en" or "ar".
     */
    val PREFS_COUNTRY_NAME_EN = "country_name_en"
    val PREFS_COUNTRY_NAME_AR = "country_name_ar"
    var PREFS_CURRENCY_EN = "currency_en"
    val PREFS_CURRENCY_AR = "currency_ar"
    val PREFS_COUNTRY_CODE = "country_code"
    val PREFS_COUNTRY_FLAG = "country_flag"
    val PREFS_COUNTRY_PHONE_CODE = "country_phone_code"
    val PREFS_isLangSelectionShown = "language_selection"
    val PREFS_STORE_CODE = "KW"
    /*---- Locale Preferences Finish ----*/

    /*---- For Deeplink Branch Start ----*/
    const val PREFS_isFROM_DEEPLINK = "is_from_deeplink"
    const val PREFS_DEEPLINK_ID = "deeplink_id"
    const val PREFS_DEEPLINK_TARGET = "deeplink_target"
    const val PREFS_DEEPLINK_NAME = "deeplink_name"
    /*---- For Deeplink Branch Finish ----*/

    val WISHLIST_ADD_REMOVED = 2
    val LOGIN_RESULT_CODE = 104
    val ACCOUNT_LOGIN : String? = "false"
}
