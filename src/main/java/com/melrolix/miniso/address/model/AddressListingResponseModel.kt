/*
 * Is itself a list of response items, by extending ArrayList.
 */
package com.melrolix.miniso.address.model

class AddressListingResponseModel : ArrayList<AddressListingResponseModelItem>()
