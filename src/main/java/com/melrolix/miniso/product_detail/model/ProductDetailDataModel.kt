/*
 * Holds one product's detail record in an immutable-by-default data class whose fields are nearly
 * all nullable and default to null, so callers must handle absent values.
 */
package com.melrolix.miniso.product_detail.model

/**
 * Only wishlist_item_id is mutable and defaults to an empty string, not null; changing it alters
 * equals and hashCode. configurable_option has no default, so every constructor call must pass it,
 * even as null.
 */
data class ProductDetailDataModel(
    val id: String? = null,
    val sku: String? = null,
    val name: String? = null,
    val attribute_set_id: String? = null,
    val price: String? = null,
    val final_price: String? = null,
    val status: String? = null,
    val type: String? = null,
    val brand: String? = null,
    val image: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val weight: Any? = null,
    val is_salable:Boolean? = null,
    val description: String? = null,
    val short_description: String? = null,
    val how_to_use: String? = null,
    val manufacturer: Any? = null,
    val meta_title: String? = null,
    val meta_keyword: String? = null,
    val meta_description: String? = null,
    var wishlist_item_id : String? = "",
    val has_options: String? = null,
    val options: List<Any?>? = null,
    val bundle_options: List<Any?>? = null,
    val images: ArrayList<String>? = null,
    val upsell: ArrayList<ProductDetailRelatedItemsModel>? = null,
    val remaining_qty: Int? = null,
    val related: ArrayList<ProductDetailRelatedItemsModel>? = null,
    val configurable_option: ArrayList<ProductDetailConfigurableOptionModel>?
)
