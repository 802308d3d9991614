package com.melrolix.miniso.cart.model

import java.io.Serializable

/**
 * A payment method offered for the quote; isSelected is set on the device when the user picks it.
 */
data class CheckItemStockPaymentMethodModel(
    val code: String? = null,
    val title: String? = null,
    val gateways: String? = null,
    val icon: String? = null,
    val cod_price: String? = null,
    var isSelected: Boolean? = null
) : Serializable
