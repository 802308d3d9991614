/*
 * Holds the parameters for one product listing request, with the filter attributes kept as a raw
 * JSON object.
 */
package com.melrolix.miniso.product_listing.model

import com.google.gson.JsonObject

data class ProductListingRequestModel(
    val attributes: JsonObject,
    val category: String,
    val count: String,
    val customerId: String,
    val page: String,
    val sort: String,
    val promotion: String
)
