package com.melrolix.miniso.product_listing.model

import java.io.Serializable

/**
 * One option of a filter group; the ids of the selected options go into the request's attributes.
 */
data class ProductListingFilterOptionModel(
    val attribute_name: String? = null,
    val option_id: String? = null,
    var isSelected: Boolean? = false
) : Serializable
