/*
 * A list of message-and-status items, usable anywhere an ArrayList is.
 */
package com.melrolix.miniso.product_detail.model

class NotifyMeResponseModel : ArrayList<NotifyMeResponseModelItem>()
