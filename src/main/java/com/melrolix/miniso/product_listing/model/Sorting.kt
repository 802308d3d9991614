/*
 * Pairs a sort name with its value, and both are required and non-null.
 */
package com.melrolix.miniso.product_listing.model

data class Sorting(
    val sort_name: String,
    val sort_value: String
)
