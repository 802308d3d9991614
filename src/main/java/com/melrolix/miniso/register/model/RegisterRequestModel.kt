package com.melrolix.miniso.register.model

/**
 * The request that registerApi sends, in the order RegisterActivity passes its values: dob is
 * MM/dd/yyyy and gender "1" (male), "2" (female) or "".
 */
data class RegisterRequestModel(
    val email: String? = null,
    val firstname: String? = null,
    val store_id: String? = null,
    val lastname: String? = null,
    val website_id: String? = null,
    val password: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val prefix: String? = null,
    val device_details: DeviceModel? = null
)
