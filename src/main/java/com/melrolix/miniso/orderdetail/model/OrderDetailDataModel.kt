/*
 * Describes one order: status, totals, payment, line items, addresses and status history, with
 * every field nullable and defaulting to null.
 */
package com.melrolix.miniso.orderdetail.model

import com.melrolix.miniso.address.model.AddressListingDataModel
import com.melrolix.miniso.cart.model.CheckItemStockItemModel
import java.io.Serializable

/**
 * Implements Serializable, so serializing an instance also serializes each non-null nested object,
 * which must then be serializable as well.
 */
data class OrderDetailDataModel(
    val order_id : String? = null,
    val status : String? = null,
    val created_at : String? = null,
    val payment_method : String? = null,
    val totals : OrderDetailTotalsModel? = null,
    val payment_details : PaymentDetailModel? = null,
    val items : ArrayList<CheckItemStockItemModel>? = null,
    val billing_address : AddressListingDataModel? = null,
    val shipping_address : AddressListingDataModel? = null,
    val status_history : ArrayList<OrderDetailStatusHistory>?=  null,

    val is_gift_card : Boolean? = null,

):Serializable
