/*
 * Pairs a nullable status and message with a nullable address list.
 */
package com.melrolix.miniso.address.model

import java.io.Serializable

data class AddressListingResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: ArrayList<AddressListingDataModel>? = null
):Serializable
