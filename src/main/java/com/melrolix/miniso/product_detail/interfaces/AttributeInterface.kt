/*
 * Callback receiving an attribute id, its model, a config type, a type string and a position.
 */
package com.melrolix.miniso.product_detail.interfaces

import com.melrolix.miniso.product_detail.model.ProductDetailAttributeModel

interface AttributeInterface {
    fun onAttributeChange(
        attributeId: String,
        model: ProductDetailAttributeModel,
        configType: Int,
        type: String,
        position: Int
    )
}
