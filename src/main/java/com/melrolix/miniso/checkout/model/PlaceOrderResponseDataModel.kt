/*
 * Wraps one order result with a message and a numeric status.
 */
package com.melrolix.miniso.checkout.model

import java.io.Serializable

data class PlaceOrderResponseDataModel(
    val `data`: PlaceOrderDataModel?,
    val message: String?,
    val status: Int?
):Serializable
