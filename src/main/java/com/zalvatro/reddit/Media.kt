/*
 * Holds the video attached to a Link, and Link keeps this field nullable.
 */
package com.zalvatro.reddit

data class Media(
    val reddit_video: RedditVideo
)
