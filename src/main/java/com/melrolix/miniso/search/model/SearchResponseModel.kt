/*
 * Represents a search response as a plain list of SearchResponseModelItem entries.
 */
package com.melrolix.miniso.search.model

class SearchResponseModel : ArrayList<SearchResponseModelItem>()
