/*
 * Describes one subreddit, where description and title unescape HTML from the private raw text and
 * use an empty string when that text is null.
 */
package com.zalvatro.reddit

import app.format.FormatUtils

data class SubRedditInfo(
    val id:String? = null,
    val url:String? = null,
    val over18:Boolean = false,
    val subscribers:Long = 0L,
    val created_utc:Long  = 0L,
    val display_name:String? = null,
    private val title:String? = null,
    private val public_description:String? = null,
    private val subreddit_type:String? = null
){
    /**
     * These flags are kept outside the constructor, so equals, hashCode, toString and copy ignore
     * both.
     */
    var isAdded = false
    var isDefault = false
    // e.g. "/r/name/" -> "name"
    val simpleName: String
    get() = url!!.trimEnd('/').substringAfter("r/")
    val description: String
    get() = FormatUtils.unescapeHtml(public_description?:"")
    val displayTitle:String
    get() = FormatUtils.unescapeHtml(title?:"")
}
