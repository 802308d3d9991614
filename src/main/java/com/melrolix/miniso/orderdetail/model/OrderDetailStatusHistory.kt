package com.melrolix.miniso.orderdetail.model

import java.io.Serializable

/**
 * One step of an order's tracking, with the date it was reached.
 */
data class OrderDetailStatusHistory(
    val status: String? = null,
    val status_date: String? = null
) : Serializable
