/*
 * Holds shared helpers plus app-wide state: the REST client, the typefaces set by setFont, and
 * support contacts. Every preference goes through one private SharedPreferences file. The language
 * stored there decides the currency, the text direction, the arrow rotation and the lang query of
 * the wishlist calls. Numeric text passes through stringToDouble, which maps Arabic-Indic digits
 * and turns unreadable text into 0.0 instead of failing. The wishlist calls update the server
 * first, then copy a successful result into the local database before calling back.
 */
package com.melrolix.miniso.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.product_detail.model.RemoveWishlistRequestModel
import com.melrolix.miniso.product_detail.model.WishlistRequestModel
import com.melrolix.miniso.wishlist.interfaces.WishListInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import unnamed.RestClient

/**
 * Shared helpers. The typefaces and apiService are fields (@JvmField) and have getters beside
 * them, so both `Global.fontBold` and `Global.getFontBold()` work.
 */
object Global {

    /**
     * Every preference helper here reads and writes this one private file; a key missing from it
     * reads back as an empty string.
     */
    private const val PREFS_NAME = "miniso_prefs"

    /**
     * Built once when Global is first used; as a public var it can be replaced, and each call
     * below uses whatever client it holds at that moment.
     */
    @JvmField var apiService: RestClient = RestClient.create()

    /**
     * All typefaces stay null until setFont has run once.
     */
    @JvmField var fontRegular: Typeface? = null
    @JvmField var fontMedium: Typeface? = null
    @JvmField var fontSemiBold: Typeface? = null
    @JvmField var fontBold: Typeface? = null
    @JvmField var fontNavBar: Typeface? = null
    @JvmField var fontButton: Typeface? = null
    @JvmField var fontEnglishBoldOnly: Typeface? = null
    private var fontArabicBoldOnly: Typeface? = null

    /** Filled from the home feed. */
    @JvmField var SUPPORT_EMAIL = ""
    @JvmField var SUPPORT_CALL = ""
    const val FB_LINK = "https://www.facebook.com/"
    const val INSTAGRAM_LINK = "https://www.instagram.com/"

    /**
     * Getter forms of the fields above; fontArabicBoldOnly is private, so its getter is the only
     * way to read it from outside.
     */
    fun getApiService(): RestClient = apiService
    fun getFontRegular(): Typeface? = fontRegular
    fun getFontMedium(): Typeface? = fontMedium
    fun getFontSemiBold(): Typeface? = fontSemiBold
    fun getFontBold(): Typeface? = fontBold
    fun getFontNavBar(): Typeface? = fontNavBar
    fun getFontButton(): Typeface? = fontButton
    fun getFontEnglishBoldOnly(): Typeface? = fontEnglishBoldOnly
    fun getFontArabicBoldOnly(): Typeface? = fontArabicBoldOnly

    /**
     * No font file is named, so both languages use the system's own faces.
     */
    fun setFont(lang: String, context: Context) {
        // One medium face serves both fontMedium and fontButton, and fontBold, fontNavBar and both
        // bold-only fields share the default bold face.
        val medium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        fontRegular = Typeface.DEFAULT
        fontMedium = medium
        fontSemiBold = Typeface.create("sans-serif-medium", Typeface.BOLD)
        fontBold = Typeface.DEFAULT_BOLD
        fontNavBar = Typeface.DEFAULT_BOLD
        fontButton = medium
        fontEnglishBoldOnly = Typeface.DEFAULT_BOLD
        fontArabicBoldOnly = Typeface.DEFAULT_BOLD
    }

    /** Turns a pixel size into the sp that TextView.textSize takes. */
    fun setFontSize(activity: Activity, px: Float): Float {
        // scaledDensity includes the user's font scale, so 48 px at a scaled density of 3 gives 16
        // sp, which TextView turns back into the same 48 px.
        return px / activity.resources.displayMetrics.scaledDensity
    }

    //region preferences
    fun getStringFromSharedPref(context: Context, key: String): String {
        // The default is an empty string and the elvis also covers a null result, so callers
        // always get a non-null string.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun saveStringInSharedPref(context: Context, key: String, value: String) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getLanguage(context: Context): String {
        // With no stored language the app counts as English, so a fresh install reads "en".
        val lang = getStringFromSharedPref(context, Constants.PREFS_APP_LANG)
        return if (lang.isEmpty()) "en" else lang
    }

    fun isEnglishLanguage(context: Context): Boolean = getLanguage(context) == "en"

    fun getUserID(context: Context): String = getStringFromSharedPref(context, Constants.PREFS_USER_ID)

    /**
     * Only the exact string "yes" counts; a missing key or any other value means false, and
     * isGuestUser below follows the same rule.
     */
    fun isUserLoggedIn(context: Context): Boolean =
        getStringFromSharedPref(context, Constants.PREFS_isUSER_LOGGED_IN) == "yes"

    fun isGuestUser(context: Context): Boolean =
        getStringFromSharedPref(context, Constants.PREFS_isGUEST_USER) == "yes"

    /**
     * Currency text is stored under a separate key per language, and the key for the current
     * language is read; it is empty when never saved.
     */
    fun getCurrency(context: Context): String? = getStringFromSharedPref(
        context, if (isEnglishLanguage(context)) Constants.PREFS_CURRENCY_EN else Constants.PREFS_CURRENCY_AR
    )
    //endregion

    //region text and numbers
    fun setPriceWithCurrency(context: Context, price: String?): String {
        // The amount always has three decimals in English digits, whatever the device locale:
        // "12.5" becomes "12.500", and null or unreadable text becomes "0.000". English puts the
        // currency before the amount and Arabic after it, as in "<currency> 12.500" versus "12.500
        // <currency>".
        val amount = String.format(Locale.ENGLISH, "%.3f", stringToDouble(price))
        return if (isEnglishLanguage(context)) "${getCurrency(context)} $amount" else "$amount ${getCurrency(context)}"
    }

    /** Percentage off the regular price, 0 when there is no discount. */
    fun getDiscountedPrice(finalPrice: String?, price: String?): Int {
        // Example: price "30" and finalPrice "20" give (30 - 20) * 100 / 30 = 33.3, rounded to 33.
        val regular = stringToDouble(price)
        val final = stringToDouble(finalPrice)
        // A missing or zero regular price, or a final price that isn't lower, gives 0; this also
        // keeps the division below from dividing by zero.
        if (regular <= 0 || final >= regular) return 0
        return ((regular - final) * 100 / regular).roundToInt()
    }

    /**
     * Digits are normalized first, then surrounding blanks are trimmed. Null, empty or unparseable
     * text gives 0.0, and Arabic-Indic digits for twelve read as 12.0.
     */
    fun stringToDouble(s: String?): Double = arabicToEnglish(s ?: "").trim().toDoubleOrNull() ?: 0.0

    /**
     * toInt drops the fraction toward zero, so "2.9" gives 2 and "-2.9" gives -2.
     */
    fun stringToInt(s: String?): Int = stringToDouble(s).toInt()

    fun checkNull(s: String?): String = s ?: ""

    /** Quantities may come as "2.0000"; shows the whole number. */
    fun setQuantity(qty: String): String = stringToInt(qty).toString()

    /**
     * Only the first character changes, using the device's default locale, so "red BAG" becomes
     * "Red BAG".
     */
    fun firstLetterCaps(activity: Activity, s: String): String =
        s.replaceFirstChar { it.titlecase(Locale.getDefault()) }

    /** Arabic-Indic and Persian digits to 0-9. */
    fun arabicToEnglish(s: String): String {
        val out = StringBuilder()
        for (c in s) {
            // Each digit maps by its offset from its block's zero, so U+0663 gives '0' + 3 = '3';
            // every other character passes through untouched.
            out.append(
                when (c) {
                    in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
                    in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
                    else -> c
                }
            )
        }
        return out.toString()
    }

    /**
     * Null or empty input returns false before the platform email pattern is tried.
     */
    fun isValidEmail(s: CharSequence?): Boolean = !s.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(s).matches()

    /**
     * Digits are normalized before the spaces are removed, so a number typed in Arabic-Indic
     * digits with spaces comes out as plain 0-9 with no spaces.
     */
    fun getFormattedPhoneNumber(phone: String): String = arabicToEnglish(phone).replace(" ", "")

    fun getFormattedAddressForListing(
        context: Context, street: String, addressLine2: String, city: String, region: String, block: String,
        building: String, apartment: String, floor: String, country: String, postcode: String
    ): String {
        // Parts are joined in this fixed order rather than the parameter order, so city and region
        // come after floor. Blank parts and their commas are dropped, so a street and a city alone
        // give "street, city".
        return listOf(street, addressLine2, block, building, apartment, floor, city, region, country, postcode)
            .filter { it.isNotBlank() }.joinToString(", ")
    }

    fun getWebViewData(context: Context, html: String?): String {
        // Languages other than English render right to left; a null body gives an empty page
        // inside the same wrapper.
        val dir = if (isEnglishLanguage(context)) "ltr" else "rtl"
        return "<html dir=\"$dir\"><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>${html ?: ""}</body></html>"
    }
    //endregion

    //region dates
    /** Returns the input unchanged when it doesn't match inPattern. */
    fun getFormattedDate(inPattern: String, outPattern: String, date: String): String {
        // Any parse failure, including a null parse result, lands in the catch and returns date
        // unchanged. The English locale keeps month names and digits in English.
        return try {
            SimpleDateFormat(outPattern, Locale.ENGLISH).format(SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date)!!)
        } catch (e: Exception) {
            date
        }
    }

    /** For example "5th Mar 2021". */
    fun getFormattedDateWithSuffix(inPattern: String, date: String): String =
        formatWithSuffix(inPattern, date, "", " MMM yyyy")

    /** For example "Fri, 5th Mar 2021". */
    fun getFormattedDateWithSuffixDay(inPattern: String, date: String): String =
        formatWithSuffix(inPattern, date, "EEE, ", " MMM yyyy")

    /** For example "05 Mar 2021". */
    fun getFormattedDateWithoutSuffix(inPattern: String, date: String): String =
        getFormattedDate(inPattern, "dd MMM yyyy", date)

    /**
     * Shared by the two suffix formats: before and after wrap the day in the output pattern, and a
     * parse failure returns the input as it came.
     */
    private fun formatWithSuffix(inPattern: String, date: String, before: String, after: String): String {
        return try {
            val parsed = SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date)!!
            val calendar = Calendar.getInstance()
            calendar.time = parsed
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // 11, 12 and 13 take "th" even though they end in 1, 2 and 3; otherwise the last digit
            // decides, so 1 gives 1st, 22 gives 22nd, 23 gives 23rd and 25 gives 25th.
            val suffix = if (day in 11..13) "th" else when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
            // The suffix is quoted so SimpleDateFormat prints it as literal text, and the single d
            // prints the day unpadded, so day 5 becomes "5th".
            SimpleDateFormat("${before}d'$suffix'$after", Locale.ENGLISH).format(parsed)
        } catch (e: Exception) {
            date
        }
    }
    //endregion

    //region screen
    fun getDeviceWidthInDouble(activity: Activity): Double = activity.resources.displayMetrics.widthPixels.toDouble()

    /** A size on the 320-unit-wide design, in pixels of this screen. */
    fun getDimension(activity: Activity, designValue: Int): Int =
        (designValue * getDeviceWidthInDouble(activity) / 320).toInt()

    fun loadImagesUsingGlide(context: Context?, url: String?, target: ImageView) {
        // Glide scopes the request to the lifecycle of the screen that holds target, so the load
        // stops when that screen goes away.
        Glide.with(target).load(url).into(target)
    }

    fun setBackArrowColor(activity: Activity, ivArrow: ImageView, linBackArrow: LinearLayout, ivToolbarHeader: ImageView, txtToolbarHeader: TextView) {
        // The arrow takes the header text color, and in right-to-left languages it is turned 180
        // degrees to point the other way.
        ivArrow.setColorFilter(txtToolbarHeader.currentTextColor)
        ivArrow.rotation = if (isEnglishLanguage(activity)) 0f else 180f
    }

    fun hideKeyboard(activity: Activity) {
        // With nothing focused, the decor view still supplies a window token, so the keyboard can
        // be hidden either way.
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboardView(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun requestLocationPermission(activity: Activity) {
        // Both location permissions are requested together; the answer reaches the activity's
        // onRequestPermissionsResult with request code 1000.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            1000
        )
    }
    //endregion

    //region messages
    fun showSnackBar(activity: Activity?, message: String?, anchor: View) {
        // A null message shows an empty bar. The text view is looked up by Material's own id so
        // fontRegular can be applied before showing.
        val snackbar = Snackbar.make(anchor, message ?: "", Snackbar.LENGTH_LONG)
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.typeface = fontRegular
        snackbar.show()
    }

    /**
     * The button of positiveText calls listener.onClick(); the other one only closes the dialog
     * and is left out when showNegative is false.
     */
    fun showAlert(
        activity: Activity, title: String, message: String, positiveText: String, negativeText: String,
        listener: AlertDialogInterface, showNegative: Boolean = true
    ) {
        // The dialog is dismissed before listener.onClick runs. An empty title leaves the dialog
        // without a title bar.
        val builder = AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(positiveText) { dialog, _ ->
                dialog.dismiss()
                listener.onClick()
            }
        if (title.isNotEmpty()) builder.setTitle(title)
        if (showNegative) builder.setNegativeButton(negativeText) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /** Like showAlert with the two buttons swapped on screen. */
    fun showAlertReverse(
        activity: Activity, title: String, message: String, positiveText: String, negativeText: String,
        listener: AlertDialogInterface
    ) {
        // positiveText goes in the negative slot and negativeText in the positive slot, so the
        // action button sits where a cancel button usually does; the listener still follows
        // positiveText.
        val builder = AlertDialog.Builder(activity).setMessage(message)
            .setNegativeButton(positiveText) { dialog, _ ->
                dialog.dismiss()
                listener.onClick()
            }
            .setPositiveButton(negativeText) { dialog, _ -> dialog.dismiss() }
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.show()
    }

    fun showToolTip(activity: Activity, message: String, anchor: View) {
        val text = TextView(activity)
        text.text = message
        text.typeface = fontRegular
        text.setTextColor(Color.WHITE)
        // 8 units on the 320-wide design grid: on a 1080-pixel-wide screen that is 8 * 1080 / 320
        // = 27 px of padding.
        val padding = getDimension(activity, 8)
        text.setPadding(padding, padding, padding, padding)
        // The popup is focusable, has a background and allows outside touches, so a tap outside it
        // or back closes the tooltip.
        val popup = PopupWindow(text, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.DKGRAY))
        popup.isOutsideTouchable = true
        popup.showAsDropDown(anchor)
    }
    //endregion

    //region wishlist
    /**
     * Adds the product on the server; on status 200 the returned items are stored in
     * table_wishlist before the listener hears of it.
     */
    fun addWishList(activity: Activity, productId: String, listener: WishListInterface) {
        // Both ids pass through stringToInt, so a missing stored user id sends customer_id 0; the
        // lang query follows the saved language.
        val request = WishlistRequestModel(customer_id = stringToInt(getUserID(activity)), product_id = stringToInt(productId))
        // subscribeOn runs the call on the io scheduler, and observeOn brings the result back to
        // the main thread, where the database writes and the listener run.
        apiService.addItemWishList("wishlist/add?lang=" + getLanguage(activity), request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isNotEmpty() && result[0].status == 200) {
                    // Only a non-empty result whose first entry has status 200 is copied locally.
                    // Items already stored with the same product and wishlist item ids are
                    // skipped, so repeated adds create no duplicate rows.
                    val dbHelper = DBHelper(activity)
                    for (item in result[0].data ?: emptyList()) {
                        if (!dbHelper.isProductPresentInWishList(item.product_id, item.wishlist_item_id)) {
                            dbHelper.addProductToWishList(item)
                        }
                    }
                }
                // The listener gets every successful response whatever its status, leaving the
                // status to it; network and parse errors go to onFail instead.
                listener.onAddSuccess(result)
            }, { error -> listener.onFail(error) })
    }

    /**
     * Removes the wishlist item on the server; on status 200 its row leaves table_wishlist too.
     */
    fun removeWishList(activity: Activity, wishlistItemId: String, listener: WishListInterface) {
        // wishlist_item_id is sent as the given string, while the customer id is converted as in
        // addWishList.
        val request = RemoveWishlistRequestModel(customer_id = stringToInt(getUserID(activity)), wishlist_item_id = wishlistItemId)
        apiService.removeItemWishList("wishlist/remove?lang=" + getLanguage(activity), request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isNotEmpty() && result[0].status == 200) {
                    // A non-200 status leaves the local row in place, and onRemoveSuccess still
                    // fires below.
                    DBHelper(activity).deleteProductFromWishList(wishlistItemId)
                }
                listener.onRemoveSuccess(result)
            }, { error -> listener.onFail(error) })
    }
    //endregion
}
