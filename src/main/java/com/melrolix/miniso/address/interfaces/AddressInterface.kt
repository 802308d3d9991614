package com.melrolix.miniso.address.interfaces

/**
 * Row taps of the address lists: "editAddress", "defaultAddress", "deleteAddress" and, in
 * checkout, "changeAddress".
 */
interface AddressInterface {
    fun onAddressClickEvent(type: String?, position: Int)
}
