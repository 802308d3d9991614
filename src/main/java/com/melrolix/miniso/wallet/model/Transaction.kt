/*
 * Holds one wallet transaction. Every field is nullable and defaults to null, so absent values
 * stay null. Most fields are strings, and website_id is untyped. The class is Serializable for
 * Java serialization.
 */
package com.melrolix.miniso.wallet.model

import java.io.Serializable

data class Transaction(
    val action: String? = null,
    val action_detail: String? = null,
    val action_label: String? = null,
    val amount: String? = null,
    val amount_formatted: String? = null,
    val balance: String? = null,
    val created_at: String? = null,
    val created_at_formatted: String? = null,
    val credit_id: String? = null,
    val customer_id: String? = null,
    val extra_content: String? = null,
    val transaction_id: String? = null,
    val website_id: Any? = null
) : Serializable
