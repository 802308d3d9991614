// Stand-in for Firebase Analytics (an analytics service, not rebuilt): events and user properties
// are accepted and sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /**
     * Accepts any name and bundle, unlike the SDK, which checks event names and drops invalid
     * ones.
     */
    fun logEvent(name: String, params: Bundle?) {
    }

    fun setUserProperty(name: String, value: String?) {
    }

    object Event {
        const val ADD_TO_CART = "add_to_cart"
        const val ADD_TO_WISHLIST = "add_to_wishlist"
        const val BEGIN_CHECKOUT = "begin_checkout"
        const val PURCHASE = "purchase"
        const val SEARCH = "search"
        const val SIGN_UP = "sign_up"
        const val VIEW_ITEM = "view_item"
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
        const val CURRENCY = "currency"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val METHOD = "method"
        const val PRICE = "price"
        const val QUANTITY = "quantity"
        const val SEARCH_TERM = "search_term"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
