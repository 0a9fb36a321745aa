/*
 * Pairs a kind string with the Link it wraps, forming one child of LinkList.
 */
package com.zalvatro.reddit

data class LinkPack(
    val kind: String,
    val data: Link
)
