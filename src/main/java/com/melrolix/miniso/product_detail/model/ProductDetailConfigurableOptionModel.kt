/*
 * Groups attribute models under one attribute id, type and code, all nullable.
 */
package com.melrolix.miniso.product_detail.model

data class ProductDetailConfigurableOptionModel(
        val attribute_id: Int? = null,
        val type: String? = null,
        val attribute_code: String? = null,
        val attributes: ArrayList<ProductDetailAttributeModel>? = null
)
