package com.melrolix.miniso.helper.events

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrolix.miniso.helper.Global
import com.pushwoosh.inapp.PushwooshInApp
import com.pushwoosh.tags.TagsBundle

/**
 * Single shared sender for analytics events. Each method logs one action to Facebook App Events
 * and to Firebase, and some also post a Pushwoosh in-app event.
 */
object CustomEvents {

    /**
     * Set only by setFirebaseAnalytics and null until then. Only eventAddToCart reads it, so that
     * method sends no Firebase event if it runs first.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun setFirebaseAnalytics(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    private fun getFirebaseAnalyticsObject(): FirebaseAnalytics? {
        return firebaseAnalytics
    }

    //Add to cart button tapped
    fun eventAddToCart(
        mActivity: Activity,
        entityID: String?,
        productName: String?,
        brandName: String?,
        finalPrice: String?,
        sku: String?,
        color: String?,
        size: String?,
    ) {
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Global.getCurrency(mActivity))
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, entityID)
        parametersFB.putString("product_name", productName)
        parametersFB.putString("price", finalPrice)
        parametersFB.putString("sku", sku)
        parametersFB.putString("color", color)
        parametersFB.putString("size", size)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, brandName)
        // The price is also the event's value to sum. A null price gives 0.0, but non-numeric text
        // throws NumberFormatException here, and then Firebase and Pushwoosh get nothing either.
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            parametersFB
        )

        // Firebase gets the same fields under its own parameter names. The price stays a string
        // here, so this side never parses it.
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, entityID)
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, brandName)
        parameters.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        parameters.putString("sku", sku)
        parameters.putString("color", color)
        parameters.putString("size", size)


        // Both calls are skipped silently when setFirebaseAnalytics has not run.
        getFirebaseAnalyticsObject()?.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, parameters)
        // The user property is rewritten on every add-to-cart, so it follows whichever user id
        // Global returns at that moment.
        getFirebaseAnalyticsObject()?.setUserProperty("user_id", Global.getUserID(mActivity))


        //pushwoosh
        val tags: TagsBundle = TagsBundle.Builder().putString("product_name", productName)
            .putString("product_id", entityID)
            .build()
        // Pushwoosh gets only the name and id, under the event name "ProductAdd", and in-app rules
        // must use exactly that name.
        PushwooshInApp.getInstance().postEvent("ProductAdd", tags)
    }

    //Add to wishlist button tapped and added
    fun eventAddToWishlist(
        mActivity: Activity,
        entityID: String?,
        productName: String?,
        brandName: String?,
        finalPrice: String?,
        sku: String?,
        color: String?,
        size: String?,
    ) {
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, entityID)
        mparametersFB.putString("product_name", productName)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, brandName)
        mparametersFB.putString("price", finalPrice)
        mparametersFB.putString("sku", sku)
        mparametersFB.putString("color", color)
        mparametersFB.putString("size", size)
        // Same parsing rule as add-to-cart: a null price logs 0.0, and unparsable text throws
        // before the Firebase event is sent.
        mloggerFB.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            mparametersFB
        )

        // Unlike eventAddToCart, this fetches the instance directly, so it logs even if
        // setFirebaseAnalytics was never called.
        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        mBundle.putString(FirebaseAnalytics.Param.ITEM_ID, entityID)
        mBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, brandName)
        mBundle.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        mBundle.putString("sku", sku)
        mBundle.putString("color", color)
        mBundle.putString("size", size)

        mFBAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, mBundle)
    }

    //Registration completed
    fun eventCompletedRegistration(
        mActivity: Activity,
        userID: String?,
        firstName: String?,
        lastName: String?,
        email: String?,
        userType: String?,
    ) {
        // Registration carries no value to sum, and userType is sent as the sign-up method to both
        // services.
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, userType)
        mparametersFB.putString("id", userID)
        mparametersFB.putString("user_firstname", firstName)
        mparametersFB.putString("user_lastname", lastName)
        mparametersFB.putString("email", email)
        mloggerFB.logEvent(
            AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
            mparametersFB
        )

        // Firebase records this as its standard SIGN_UP event.
        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString(FirebaseAnalytics.Param.METHOD, userType)
        mBundle.putString("id", userID)
        mBundle.putString("user_firstname", firstName)
        mBundle.putString("user_lastname", lastName)
        mBundle.putString("email", email)
        mFBAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, mBundle)
    }

    //View Product Details is tapped or product details page is loaded
    fun eventContentViewed(
        mActivity: Activity,
        productID: String?,
        productName: String?,
        finalPrice: String?,
        productBrand: String?,
        sku: String?,
    ) {
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productBrand)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID)
        mparametersFB.putString("price", finalPrice)
        mparametersFB.putString("sku", sku)
        mparametersFB.putString("product_name", productName)
        // A product view sums its price, with the same null and parsing rules as add-to-cart.
        mloggerFB.logEvent(
            AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            mparametersFB
        )

        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, productBrand)
        mBundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID)
        mBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        mBundle.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        mBundle.putString("sku", sku)
        mFBAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, mBundle)

    }

    //Search executed
    fun eventSearch(
        mActivity: Activity,
        id: String?,
        name: String?,
        searchTerm: String?,
        strProductTotal: String?,
        type: String?,
    ) {
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchTerm)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type)
        mparametersFB.putString("product_total", strProductTotal)
        mparametersFB.putString("name", name)
        // Searches always log a value of 0.0, so they add nothing to value totals.
        mloggerFB.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 0.0, mparametersFB)

        // Unlike the Facebook event above, Firebase gets no content type here.
        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        mBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
        mBundle.putString("name", name)
        mBundle.putString("product_total", strProductTotal)
        mFBAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, mBundle)
    }

    //Checkout Initiated
    fun eventInitiatedCheckout(
        mActivity: Activity,
        qouteID: String?,
        qty: String?,
        grandTotal: String?,
    ) {
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, qouteID)
        // The content type is the fixed text "Checkout" rather than a brand as in the product
        // events.
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Checkout")
        mparametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, qty)
        // Payment info is always reported as unavailable ("0") at this step.
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, "0")
        // grandTotal is the value to sum. Null gives 0.0, and unparsable text throws before the
        // Firebase event.
        mloggerFB.logEvent(
            AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
            java.lang.Double.valueOf(grandTotal?.toDouble() ?: 0.0),
            mparametersFB
        )

        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString(FirebaseAnalytics.Param.ITEM_ID, qouteID)
        mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Checkout")
        mBundle.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        // Firebase gets qty as QUANTITY and the grand total as PRICE, both as strings.
        mBundle.putString(FirebaseAnalytics.Param.QUANTITY, qty)
        mBundle.putString(FirebaseAnalytics.Param.PRICE, grandTotal)
        mFBAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, mBundle)
    }

    //Order submitted
    fun eventPurchased(
        mActivity: Activity,
        order_date: String?,
        order_id: String?,
        paymentMethod: String?,
        grandTotal: String?,
        shippingCharges: String?,
        codCharges: String?,
    ) {
        val mparametersFB = Bundle()
        val mloggerFB = AppEventsLogger.newLogger(mActivity)
        mparametersFB.putString("order_date", order_date)
        mparametersFB.putString("order_id", order_id)
        mparametersFB.putString("shipping_charges", shippingCharges)
        mparametersFB.putString("COD_charges", codCharges)
        mparametersFB.putString("payment_method", paymentMethod)
        mparametersFB.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Global.getCurrency(mActivity))
        // The purchase value is the grand total alone, and shipping and COD charges travel only as
        // text parameters. A null total logs 0.0, and non-numeric text throws before Firebase or
        // Pushwoosh run.
        mloggerFB.logEvent(
            AppEventsConstants.EVENT_NAME_PURCHASED,
            java.lang.Double.valueOf(grandTotal?.toDouble() ?: 0.0),
            mparametersFB
        )

        val mFBAnalytics = FirebaseAnalytics.getInstance(mActivity)
        val mBundle = Bundle()
        mBundle.putString("order_date", order_date)
        mBundle.putString("order_id", order_id)
        mBundle.putString("payment_method", paymentMethod)
        mBundle.putString("shipping_charges", shippingCharges)
        mBundle.putString("COD_charges", codCharges)
        mBundle.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        mBundle.putString(FirebaseAnalytics.Param.PRICE, grandTotal)
        mFBAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, mBundle)

        //pushwoosh
        val tags: TagsBundle = TagsBundle.Builder().build()
        // Posted with an empty tag bundle, so only the event name "CheckoutSuccess" carries
        // information.
        PushwooshInApp.getInstance().postEvent("CheckoutSuccess", tags)
    }
}
