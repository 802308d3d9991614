/*
 * An ArrayList of FaqResponseModelItem, usable anywhere such a list is.
 */
package com.melrolix.miniso.faq.model

class FaqResponseModel : ArrayList<FaqResponseModelItem>()
