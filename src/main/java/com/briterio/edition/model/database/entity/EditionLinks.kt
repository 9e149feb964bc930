/*
 * Holds an edition's optional website and social account identifiers, each a mutable, nullable
 * string defaulting to null.
 */
package com.briterio.edition.model.database.entity

class EditionLinks(var website: String? = null,
                   var facebook_page_id: String? = null,
                   var twitter_user: String? = null,
                   var instagram_user: String? = null,
                   var youtube_channell_id: String? = null)
