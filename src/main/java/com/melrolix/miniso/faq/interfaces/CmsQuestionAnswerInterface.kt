/*
 * Callback for a tapped item, identified by a type string and its list position.
 */
package com.melrolix.miniso.faq.interfaces

interface CmsQuestionAnswerInterface {
    fun onItemClick(type: String, position: Int)
}
