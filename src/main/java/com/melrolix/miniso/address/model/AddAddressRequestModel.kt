package com.melrolix.miniso.address.model

/**
 * Body of the add and edit address calls. Callers pass all 22 values by position; the names
 * follow AddressListingDataModel where the same value comes back in the address list.
 */
data class AddAddressRequestModel(
    val customer_id: String? = null,
    val address_id: String? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val country_id: String? = null,
    val region_id: String? = null,
    val region: String? = null,
    val city: String? = null,
    val street: String? = null,
    val company: String? = null,
    val fax: String? = null,
    val telephone: String? = null,
    val region_code: String? = null,
    val floor_number: String? = null,
    val apartment_number: String? = null,
    val building_number: String? = null,
    val block: String? = null,
    val is_default_shipping: String? = null,
    val is_default_billing: String? = null,
    val notes: String? = null,
    val address_type: String? = null,
    val phone_code: String? = null
)
