/*
 * Gives a list of response items its own type, with no added members.
 */
package com.melrolix.miniso.product_listing.model

import java.util.ArrayList

class ProductListingResponseModel : ArrayList<ProductListingResponseItem>()
