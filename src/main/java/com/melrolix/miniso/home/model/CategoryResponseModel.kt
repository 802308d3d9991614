/*
 * A mutable list holding ModelItem entries, with all ArrayList behaviour inherited unchanged.
 */
package com.melrolix.miniso.home.model

class CategoryResponseModel : ArrayList<ModelItem>()
