/*
 * Pairs an attribute's id and code with the single chosen attribute value.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

data class CartConfigurableOptionModel(
    val attribute_id: Int? = null,
    val attribute_code:String? = null,
    val attributes: CartAttributeModel? = null
): Serializable
