/*
 * A login response is a list of status, message and data entries.
 */
package com.melrolix.miniso.login.model

class LoginResponseModel : ArrayList<LoginResponseModelItem>()
