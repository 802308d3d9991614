/*
 * Holds one CMS page as plain immutable fields: its HTML content and title alongside identifiers,
 * meta tags, layout and theme names, and timestamps kept as strings.
 */
package com.melrolix.miniso.cms.model

data class CmsResponseModel(
    val active: Boolean,
    val content: String,
    val content_heading: String,
    val creation_time: String,
    val custom_root_template: String,
    val custom_theme: String,
    val id: Int,
    val identifier: String,
    val meta_description: String,
    val meta_keywords: String,
    val meta_title: String,
    val page_layout: String,
    val sort_order: String,
    val title: String,
    val update_time: String
)
