/*
 * One product detail result: status code, message and product data, all nullable.
 */
package com.melrolix.miniso.product_detail.model

data class ProductDetailResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: ProductDetailDataModel? = null
)
