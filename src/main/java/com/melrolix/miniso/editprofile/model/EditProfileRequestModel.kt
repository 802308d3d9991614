package com.melrolix.miniso.editprofile.model

/**
 * The request that editProfile sends, in the order EditProfileActivity passes its values. The
 * unused editprofile.EditProfileRequest holds the same names without gender.
 */
data class EditProfileRequestModel(
    val customer_id: String? = null,
    val email: String? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val current_password: String? = null,
    val new_password: String? = null,
    val dob: String? = null,
    val newsletter_subscription: String? = null,
    val gender: String? = null
)
