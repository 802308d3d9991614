package com.melrolix.miniso.register.model

/**
 * The request that socialRegisterApi sends from LoginActivity and RegisterActivity; the fields are
 * those of RegisterRequestModel plus social_login_type, "facebook" or "google".
 */
data class SocialRegisterRequestModel(
    val email: String? = null,
    val firstname: String? = null,
    val store_id: String? = null,
    val lastname: String? = null,
    val website_id: String? = null,
    val password: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val prefix: String? = null,
    val social_login_type: String? = null,
    val device_details: DeviceModels? = null
)
