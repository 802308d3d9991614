/*
 * Holds one option's nullable string values and image list, plus four flags that can change after
 * construction.
 */
package com.melrolix.miniso.product_detail.model

data class ProductDetailAttributeModel(
        val value: String? = null,
        val option_id: String? = null,
        val option_product_id: String? = null,
        val attribute_image_url: String? = null,
        val price: String? = null,
        val hex_code: String? = null,
        val images: List<String>? = null,
        var isActive: Boolean? = false,
        var isPresent: Boolean? = true,
        var isEnabled: Boolean? = true,
        var isSelected: Boolean? = false
)
