/*
 * Describes one selectable option value; its three flags are mutable and start enabled, unselected
 * and present.
 */
package com.melrolix.miniso.product_detail.model

data class ConfigurationOptionAttributeModel(
    val value: String? = null,
    val option_id: String? = null,
    val color_code: String? = null,
    var isEnabled: Boolean = true,
    var isSelected: Boolean = false,
    var isPresent: Boolean = true,
)
