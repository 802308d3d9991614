/*
 * Mirrors RegisterDataModel without gender; every field is nullable, defaults to null, and counts
 * in data-class equality.
 */
package com.melrolix.miniso.register.model

data class SocialRegisterDataModel (
    val token : String? = null,
    val id : String? = null,
    val created_at : String? = null,
    val updated_at : String? = null,
    val email : String? = null,
    val firstname : String? = null,
    val lastname : String? = null,
    val store_id : String? = null,
    val website_id : String? = null,
    val prefix : String? = null,
    val dob : String? = null
)
