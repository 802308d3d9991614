/*
 * Holds one attribute choice for a cart item; all fields are nullable, and only isActive is
 * mutable.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

data class CartAttributeModel(
    val value: String? = null,
    val option_id:String? = null,
    val attribute_image_url:String? = null,
    val price:String? = null,
    val images: List<String>? = null,
    var isActive:Boolean? = false
): Serializable
