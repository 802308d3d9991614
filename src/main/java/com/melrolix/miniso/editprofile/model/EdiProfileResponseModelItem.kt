/*
 * Pairs a status code and message with an optional EdiProfileDataModel payload.
 */
package com.melrolix.miniso.editprofile.model

data class EdiProfileResponseModelItem(
    val status: Int? = null,
    val message: String? = null,
    val data: EdiProfileDataModel? = null
)
