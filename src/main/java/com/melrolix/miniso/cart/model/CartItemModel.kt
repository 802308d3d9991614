/*
 * Describes one cart line, with quantity and prices kept as strings and its chosen configurable
 * options nested inside it.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable
import java.util.ArrayList

/**
 * configurable_option has no default, so every construction must pass it, even if only as null.
 */
data class CartItemModel(
    val item_id: String? = null,
    val qty:String? = null,
    val id: String? = null,
    val sku:String? = null,
    val type: String? = null,
    val name:String? = null,
    val brand: String? = null,
    val price: String? = null,
    val final_price:String? = null,
    val description: String? = null,
    val short_description:String? = null,
    val image: String? = null,
    val is_salable:Boolean? = null,
    val has_options:Int? = null,
    val remaining_qty:Int? = null,
    val configurable_option: ArrayList<CartConfigurableOptionModel>?
): Serializable
