package com.melrolix.miniso.product_detail.model

/**
 * A related or upsell product card. Only wishlist_item_id changes after construction; 0 means
 * not in the wishlist.
 */
data class ProductDetailRelatedItemsModel(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val price: String? = null,
    val final_price: String? = null,
    val image: String? = null,
    val is_salable: Boolean? = null,
    val brand: String? = null,
    val sku: String? = null,
    val remaining_qty: Int? = null,
    var wishlist_item_id: Int? = null
)
