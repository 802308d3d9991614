/*
 * Carries nullable account fields that each default to null, so an absent value stays null instead
 * of failing construction.
 */
package com.melrolix.miniso.register.model

/**
 * As a data class, equals and hashCode compare all twelve fields.
 */
data class RegisterDataModel(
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
