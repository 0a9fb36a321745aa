/*
 * Holds a reddit post mapped by Gson. The JSON title is kept private, and callers read it through
 * getTitle().
 */
package com.zalvatro.reddit

import app.format.FormatUtils
import com.google.gson.annotations.SerializedName

data class Link(
    val id: String,
    @SerializedName("title")  private val rawTitle: String,
    val url: String,
    val thumbnail: String,
    val over_18: Boolean,
    val stickied: Boolean,
    val created_utc: Long,
    val author: String,
    val score: Int,
    val num_comments: Int,
    val domain: String,
    val media: Media?
) {
    /**
     * HTML entities in the raw title are unescaped on every call.
     */
    fun getTitle(): String = FormatUtils.unescapeHtml(rawTitle)
}
