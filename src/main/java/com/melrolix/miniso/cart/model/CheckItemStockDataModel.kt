/*
 * Gathers a cart quote's stock-check result: its items, addresses, payment methods, chosen
 * shipping codes, and the totals, reward and gift credit models. Every property defaults to null,
 * and Java serialization of the whole object needs each nested type to be Serializable too.
 */
package com.melrolix.miniso.cart.model

import com.melrolix.miniso.address.model.AddressListingDataModel
import java.io.Serializable

/**
 * Only totals, reward_points and gift_credit are var, so they can be replaced after construction;
 * the other fields stay fixed.
 */
data class CheckItemStockDataModel(
    val quote_id: String? = null,
    val items: ArrayList<CheckItemStockItemModel>? = null,
    val billing_address: List<AddressListingDataModel>?=null,
    val shipping_address: List<AddressListingDataModel>?=null,
    val payment_methods: ArrayList<CheckItemStockPaymentMethodModel>?=null,
    val shipping_carrier_code: String? = null,
    val shipping_method_code: String? = null,
    var totals: CheckItemStockTotalsModel? = null,
    var reward_points: CheckItemStockCartRewardModel? = null,
    var gift_credit :CheckItemStockCartGiftCredit?=null
) : Serializable
