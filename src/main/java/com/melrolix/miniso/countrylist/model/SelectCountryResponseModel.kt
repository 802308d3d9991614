package com.melrolix.miniso.countrylist.model

/**
 * Holds a response as a list of items, each wrapping country data.
 */
class SelectCountryResponseModel : ArrayList<SelectCountryResponseModelItem>()
