/*
 * Holds one product's details as immutable values; the prices and id are strings, while flags such
 * as new and has_options are integers.
 */
package com.melrolix.miniso.wishlist.model

data class Product(
    val brand: String,
    val description: String,
    val final_price: String,
    val has_options: Int,
    val id: String,
    val image: String,
    val is_salable: Boolean,
    val name: String,
    val new: Int,
    val options: List<Any>,
    val price: String,
    val remaining_qty: Int,
    val short_description: String,
    val sku: String,
    val type: String
)
