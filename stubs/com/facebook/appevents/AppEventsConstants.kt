// Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names the app logs.
package com.facebook.appevents

/**
 * Unlike the SDK, whose names start with "fb_", these values carry no prefix.
 */
object AppEventsConstants {
    const val EVENT_NAME_ADDED_TO_CART = "added_to_cart"
    const val EVENT_NAME_ADDED_TO_WISHLIST = "added_to_wishlist"
    const val EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration"
    const val EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout"
    const val EVENT_NAME_PURCHASED = "purchased"
    const val EVENT_NAME_SEARCHED = "searched"
    const val EVENT_NAME_VIEWED_CONTENT = "viewed_content"
    const val EVENT_PARAM_CONTENT_ID = "content_id"
    const val EVENT_PARAM_CONTENT_TYPE = "content_type"
    const val EVENT_PARAM_CURRENCY = "currency"
    const val EVENT_PARAM_NUM_ITEMS = "num_items"
    const val EVENT_PARAM_PAYMENT_INFO_AVAILABLE = "payment_info_available"
    const val EVENT_PARAM_REGISTRATION_METHOD = "registration_method"
    const val EVENT_PARAM_SEARCH_STRING = "search_string"
}
