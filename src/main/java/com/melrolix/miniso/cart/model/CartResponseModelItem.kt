/*
 * Holds one cart response entry: status and message, totals, cart items, and shipping and billing
 * address lists, all nullable and defaulting to null.
 */
package com.melrolix.miniso.cart.model

import com.melrolix.miniso.address.model.AddressListingDataModel
import java.io.Serializable
import java.util.ArrayList

data class CartResponseModelItem(
    val status: Int? = null,
    val message:String? = null,
    val totals: CartTotalsModel? = null,
    val items: ArrayList<CartItemModel>? = null,
    val shipping_address:ArrayList<AddressListingDataModel>? = null,
    val billing_address:ArrayList<AddressListingDataModel>? = null
): Serializable
