package com.melrolix.miniso.orderlisting.model

/**
 * An item of a listed order; only its image is shown.
 */
data class OrderListingItemsItemModel(
    val image: String? = null
)
