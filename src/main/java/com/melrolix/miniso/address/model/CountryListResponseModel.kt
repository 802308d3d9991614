/*
 * Gives a list of country entries its own class; it adds nothing to ArrayList behaviour.
 */
package com.melrolix.miniso.address.model

class CountryListResponseModel : ArrayList<CountryListItemResponseModel>()
