/*
 * Edit-profile payload whose fields are all nullable strings, and each one defaults to empty when
 * left out.
 */
package com.melrolix.miniso.editprofile

data class EditProfileRequest(
    val current_password:String? = "",
    val customer_id:String? ="",
    val dob:String? = "",
    val email:String? = "",
    val firstname:String? = "",
    val lastname:String? = "",
    val new_password:String? = "",
    val newsletter_subscription:String? = ""
)
