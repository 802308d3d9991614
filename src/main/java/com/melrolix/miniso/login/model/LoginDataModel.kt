/*
 * Holds a signed-in user's token and profile; every field is a nullable string defaulting to null.
 */
package com.melrolix.miniso.login.model

/**
 * Ids, dates and gender stay unparsed strings.
 */
data class LoginDataModel(
    val token: String? = null,
    val id: String? = null,
    val group_id: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val email: String? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val store_id: String? = null,
    val website_id: String? = null,
    val prefix: String? = null,
    val dob: String? = null,
    val gender: String? = null,

)
