/*
 * Carries one listing response: its products, filters, sort options, counts and status.
 */
package com.melrolix.miniso.product_listing.model

import java.util.ArrayList

/**
 * Every field is nullable and defaults to null, so absent values stay null.
 */
data class ProductListingResponseItem(
    val all_filter:  ArrayList<ProductListingAllFilterModel>? = null,
    val data:  ArrayList<ProductListingModel>? = null,
    val message: String? = null,
    val product_count: Int? = null,
    val sorting: ArrayList<ProductListingSortingModel>? = null,
    val status: Int? = null,
    val total_page: Int? = null
)
