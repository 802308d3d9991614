/*
 * Holds one profile record (names, email, store and website ids, prefix, dob, gender) as nullable
 * strings that default to null.
 */
package com.melrolix.miniso.editprofile.model

data class EdiProfileDataModel(
    val token: String? = null,
    val id: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val email: String? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val store_id: String? = null,
    val website_id: String? = null,
    val prefix: String? = null,
    val dob: String? = null,
    val gender: String? = null
)
