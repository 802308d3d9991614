/*
 * Holds cart reward point figures, all nullable and null by default; remaining_points is a Double,
 * while the other amounts stay Strings.
 */
package com.melrolix.miniso.cart.model

import java.io.Serializable

data class CheckItemStockCartRewardModel(
    val earn_points: String? = null,
    val earn_points_text: String? = null,
    val remaining_points: Double? = null,
    val reward_balance: String? = null,
    val total_points_worth: String? = null,
    val usable_points: String? = null
) : Serializable
