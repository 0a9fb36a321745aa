package com.zalvatro.reddit

/**
 * Pairs a "t5" kind tag with its subreddit payload, as in r/{name}/about and in search results.
 */
data class SubRedditInfoPack(
    val kind: String,
    val data: SubRedditInfo
)
