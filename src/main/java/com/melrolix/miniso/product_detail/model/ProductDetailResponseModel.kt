package com.melrolix.miniso.product_detail.model

/**
 * The response is itself the list; callers read item 0.
 */
class ProductDetailResponseModel : ArrayList<ProductDetailResponseModelItem>()
