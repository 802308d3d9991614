/*
 * One FAQ entry, whose content CmsQuestionAnsAdapter parses as HTML.
 */
package com.melrolix.miniso.faq.model

import java.io.Serializable

data class FaqX(
    val content: String,
    val title: String
): Serializable
