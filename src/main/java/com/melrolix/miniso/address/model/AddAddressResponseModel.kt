package com.melrolix.miniso.address.model

/**
 * The reply to adding or editing an address has the address list's shape: status, message and
 * the customer's addresses as data.
 */
class AddAddressResponseModel : ArrayList<AddressListingResponseModelItem>()
