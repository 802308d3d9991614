package com.melrolix.miniso.product_listing.model

/**
 * One product card of the listing. All sixteen fields are nullable, so the loading footer is an
 * all-null instance; wishlist_item_id is 0 when the product is not in the wishlist.
 */
data class ProductListingModel(
    val id: String? = null,
    val sku: String? = null,
    val type: String? = null,
    val name: String? = null,
    val brand: String? = null,
    val price: String? = null,
    val final_price: String? = null,
    val description: String? = null,
    val short_description: String? = null,
    val image: String? = null,
    val is_salable: Boolean? = null,
    val has_options: Int? = null,
    val new: Int? = null,
    val options: List<Any>? = null,
    val remaining_qty: Int? = null,
    var wishlist_item_id: Int? = null
)
