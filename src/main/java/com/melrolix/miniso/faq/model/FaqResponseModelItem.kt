/*
 * One response entry carrying a status code, a message and the Faq groups.
 */
package com.melrolix.miniso.faq.model

import java.io.Serializable

data class FaqResponseModelItem(
    val faqs: List<Faq>,
    val message: String,
    val status: Int
): Serializable
