package com.melrolix.miniso.orderlisting.model

/**
 * The customer whose orders are listed.
 */
data class CustomerIdModel(
    val customer_id: String? = null
)
