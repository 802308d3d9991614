/*
 * A response is a list of EdiProfileResponseModelItem entries, built by extending ArrayList.
 */
package com.melrolix.miniso.editprofile.model

class EditProfileResponseModel : ArrayList<EdiProfileResponseModelItem>()
