/*
 * Holds one saved address as nullable text fields that all default to null, so a partial record
 * still builds. Default billing and default shipping flags are kept as strings, not booleans.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

/**
 * Implementing Serializable lets an instance be written with Java serialization. isCheked and
 * is_default_billing are var, so unlike the other fields they can change after construction.
 */
data class AddressListingDataModel(
    val address_id: String? = null,
    val address_type: String? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val country_id: String? = null,
    val country: String? = null,
    val region_id: String? = null,
    val city_id: String? = null,
    val region: String? = null,
    val city: String? = null,
    val street: String? = null,
    val address_line_1: String? = null,
    val address_line_2: String? = null,
    val telephone: String? = null,
    val postcode: String? = null,
    val floor_number: String? = null,
    val apartment_number: String? = null,
    val building_number: String? = null,
    val block: String? = null,
    val notes: String? = null,
    var is_default_billing: String? = null,
    val is_default_shipping: String? = null,
    var isCheked : Boolean = false,
    val phone_code: String? = null,
) : Serializable
