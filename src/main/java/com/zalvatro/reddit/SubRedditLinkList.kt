/*
 * Pairs a listing's kind string with its LinkList data.
 */
package com.zalvatro.reddit

data class SubRedditLinkList(val kind: String, val data: LinkList)
