/*
 * One message with an integer status; neither field may be null.
 */
package com.melrolix.miniso.product_detail.model

data class NotifyMeResponseModelItem(
        val message: String,
        val status: Int
)
