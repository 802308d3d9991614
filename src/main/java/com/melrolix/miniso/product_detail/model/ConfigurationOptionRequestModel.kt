/*
 * Three required strings naming a parent product, an attribute and the chosen option.
 */
package com.melrolix.miniso.product_detail.model

data class ConfigurationOptionRequestModel(
    val parent_product_id: String,
    val attribute_id: String,
    val option_id: String
)
