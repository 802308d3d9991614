/*
 * Describes one configurable attribute with its option values, plus variant stock, identifiers,
 * prices and images, every field nullable and defaulting to null.
 */
package com.melrolix.miniso.product_detail.model

import java.util.ArrayList

data class ConfigurationOptionDataModel(
    val attribute_id: Int? = null,
    val type: String? = null,
    val attribute_code: String? = null,
    val attributes: ArrayList<ConfigurationOptionAttributeModel>? = null,
    val quantity: Int? = null,
    val entity_id: String? = null,
    val sku: String? = null,
    val regular_price: String? = null,
    val final_price: String? = null,
    val image: ArrayList<String>? = null,
)
