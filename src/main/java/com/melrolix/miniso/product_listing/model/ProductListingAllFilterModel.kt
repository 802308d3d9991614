package com.melrolix.miniso.product_listing.model

import java.io.Serializable
import java.util.ArrayList

/**
 * One filter group of the listing answer (for example colour), sent between the filter screens
 * as an Intent extra. attribute_code is the key of the group in the request's attributes.
 */
data class ProductListingAllFilterModel(
    val name: String? = null,
    val attribute_code: String? = null,
    val options: ArrayList<ProductListingFilterOptionModel>? = null
) : Serializable
