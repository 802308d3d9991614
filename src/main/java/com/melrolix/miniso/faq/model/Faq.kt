/*
 * Holds one FAQ group: an id, a title and its FaqX entries.
 */
package com.melrolix.miniso.faq.model

import java.io.Serializable

data class Faq(
    val faqs: List<FaqX>,
    val group_id: String,
    val group_title: String
): Serializable
