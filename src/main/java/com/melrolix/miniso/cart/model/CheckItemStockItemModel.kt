package com.melrolix.miniso.cart.model

/**
 * An item of the quote is the cart's item under another name.
 */
typealias CheckItemStockItemModel = CartItemModel
