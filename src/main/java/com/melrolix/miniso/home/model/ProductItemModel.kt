/*
 * Holds one product's nullable fields, including price, final price and a salable flag.
 */
package com.melrolix.miniso.home.model

/**
 * Only wishlist_item_id is var, so it can change after construction.
 */
data class ProductItemModel(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val price: String? = null,
    val final_price: String? = null,
    val image: String? = null,
    val is_salable: Boolean? = null,
    val brand: String? = null,
    val sku: String? = null,
    var wishlist_item_id: Int? = null
)
