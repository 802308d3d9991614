/*
 * Sends shop analytics events to several SDKs. Each method builds one Bundle for the Facebook App
 * Events logger and a second Bundle for Firebase Analytics, using the SDKs' standard event and
 * parameter names plus custom keys such as sku, color and size. Two methods also post a Pushwoosh
 * in-app event. The only shared state is the cached Firebase instance, which setFirebaseAnalytics
 * must fill before eventAddToCart runs; the other methods fetch Firebase with getInstance on every
 * call. All values are sent as strings, and prices are also parsed to a double for the Facebook
 * value to sum.
 */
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

object CustomEvents {

    /**
     * Filled only by setFirebaseAnalytics; while it is null, eventAddToCart skips its Firebase
     * event and user property without error.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Call once with any Context before eventAddToCart; calling it again replaces the cached
     * instance with whatever getInstance returns.
     */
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
        // Logs the add-to-cart action to three SDKs: to Facebook with the price as value to sum,
        // to Firebase as ADD_TO_CART, and to Pushwoosh as ProductAdd. Both bundles put the brand
        // under the content-type key, since there is no brand key.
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
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            parametersFB
        )

        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, entityID)
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, brandName)
        parameters.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        parameters.putString("sku", sku)
        parameters.putString("color", color)
        parameters.putString("size", size)


        // Uses the cached instance, unlike the other methods; if setFirebaseAnalytics has not run,
        // this line and the next do nothing.
        getFirebaseAnalyticsObject()?.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, parameters)
        // Sets user_id from Global on every add-to-cart, so Firebase events logged afterwards are
        // tagged with it as a user property.
        getFirebaseAnalyticsObject()?.setUserProperty("user_id", Global.getUserID(mActivity))


        //pushwoosh
        val tags: TagsBundle = TagsBundle.Builder().putString("product_name", productName)
            .putString("product_id", entityID)
            .build()
        // Pushwoosh gets only the product name and id; price, sku, color and size go only to
        // Facebook and Firebase.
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
        // Sends the same Facebook and Firebase fields as eventAddToCart, but no Pushwoosh event
        // and no user property. Firebase is fetched from mActivity here, so this method does not
        // depend on setFirebaseAnalytics.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, entityID)
        parametersFB.putString("product_name", productName)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, brandName)
        parametersFB.putString("price", finalPrice)
        parametersFB.putString("sku", sku)
        parametersFB.putString("color", color)
        parametersFB.putString("size", size)
        // Parses finalPrice as in eventAddToCart: null sends 0.0, and non-numeric text throws
        // before anything is logged.
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            parametersFB
        )

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, entityID)
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, brandName)
        parameters.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        parameters.putString("sku", sku)
        parameters.putString("color", color)
        parameters.putString("size", size)

        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, parameters)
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
        // Sends no value or currency. The registration-method slot carries userType, and the id,
        // names and email go out as custom keys on both SDKs.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, userType)
        parametersFB.putString("id", userID)
        parametersFB.putString("user_firstname", firstName)
        parametersFB.putString("user_lastname", lastName)
        parametersFB.putString("email", email)
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
            parametersFB
        )

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.METHOD, userType)
        parameters.putString("id", userID)
        parameters.putString("user_firstname", firstName)
        parameters.putString("user_lastname", lastName)
        parameters.putString("email", email)
        // Firebase records this as its SIGN_UP event, while Facebook uses COMPLETED_REGISTRATION.
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, parameters)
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
        // Works like eventAddToCart without color and size. The brand goes under content type, and
        // the Facebook value is the parsed price.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productBrand)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID)
        parametersFB.putString("price", finalPrice)
        parametersFB.putString("sku", sku)
        parametersFB.putString("product_name", productName)
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
            java.lang.Double.valueOf(finalPrice?.toDouble() ?: 0.0),
            parametersFB
        )

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, productBrand)
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, productID)
        parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, productName)
        parameters.putString(FirebaseAnalytics.Param.PRICE, finalPrice)
        parameters.putString("sku", sku)
        // Firebase reports the product view as VIEW_ITEM.
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, parameters)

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
        // The search type reaches only Facebook, as content type. Firebase gets the id, term, name
        // and product count.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchTerm)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type)
        parametersFB.putString("product_total", strProductTotal)
        parametersFB.putString("name", name)
        // A search carries no money, so the value to sum is fixed at 0.0 rather than parsed from
        // any argument.
        logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 0.0, parametersFB)

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        parameters.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
        parameters.putString("name", name)
        parameters.putString("product_total", strProductTotal)
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, parameters)
    }

    //Checkout Initiated
    fun eventInitiatedCheckout(
        mActivity: Activity,
        qouteID: String?,
        qty: String?,
        grandTotal: String?,
    ) {
        // The content type is always the literal Checkout, and the quote id is sent as the content
        // or item id.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, qouteID)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Checkout")
        parametersFB.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            Global.getCurrency(mActivity)
        )
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, qty)
        // Payment info is always reported as not available with "0", whatever the cart holds.
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, "0")
        // grandTotal becomes the value: "250.50" sends 250.5 and null sends 0.0.
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
            java.lang.Double.valueOf(grandTotal?.toDouble() ?: 0.0),
            parametersFB
        )

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, qouteID)
        parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Checkout")
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.QUANTITY, qty)
        // Firebase gets grandTotal under PRICE and qty under QUANTITY, both as unparsed strings.
        parameters.putString(FirebaseAnalytics.Param.PRICE, grandTotal)
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, parameters)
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
        // Only the grand total becomes the Facebook value. Shipping and COD charges travel as
        // string parameters, so they are not added to it.
        val parametersFB = Bundle()
        val logger = AppEventsLogger.newLogger(mActivity)
        parametersFB.putString("order_date", order_date)
        parametersFB.putString("order_id", order_id)
        parametersFB.putString("shipping_charges", shippingCharges)
        parametersFB.putString("COD_charges", codCharges)
        parametersFB.putString("payment_method", paymentMethod)
        parametersFB.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, Global.getCurrency(mActivity))
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_PURCHASED,
            java.lang.Double.valueOf(grandTotal?.toDouble() ?: 0.0),
            parametersFB
        )

        val analytics = FirebaseAnalytics.getInstance(mActivity)
        val parameters = Bundle()
        parameters.putString("order_date", order_date)
        parameters.putString("order_id", order_id)
        parameters.putString("payment_method", paymentMethod)
        parameters.putString("shipping_charges", shippingCharges)
        parameters.putString("COD_charges", codCharges)
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, Global.getCurrency(mActivity))
        parameters.putString(FirebaseAnalytics.Param.PRICE, grandTotal)
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, parameters)

        //pushwoosh
        val tags: TagsBundle = TagsBundle.Builder().build()
        // The Pushwoosh checkout event carries an empty tag bundle, so only the event name is
        // sent.
        PushwooshInApp.getInstance().postEvent("CheckoutSuccess", tags)
    }
}
