/*
 * Holds one sort option whose selection flag can change and starts as false.
 */
package com.melrolix.miniso.product_listing.model

data class ProductListingSortingModel(
    val sort_name: String? = null,
    val sort_value: String? = null,
    var isSelected:Boolean? = false
)
