/*
 * Holds one listing page of reddit posts, with before/after cursors and the wrapped posts in
 * children.
 */
package com.zalvatro.reddit

data class LinkList(
    val id: String,
    val name: String,
    val before: String,
    val after: String,
    val modhash: String,
    val children: Array<LinkPack>
) {
    /**
     * Equality and hash use only modhash, so two pages with different children but the same
     * modhash compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LinkList

        if (modhash != other.modhash) return false

        return true
    }

    override fun hashCode(): Int {
        return modhash.hashCode()
    }
}
