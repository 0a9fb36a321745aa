/*
 * Holds one named group of content items together with its size and the sort method used inside
 * it; equality and hashing cover all four fields. getComparator can be called statically or
 * through Companion, and it builds the SortComparator used to order groups.
 */
package com.zalvatro.storage.repository;

import com.zalvatro.storage.data.ContentItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

import media.SortComparator;

public final class ContentGroup {
    public final String name;
    public final ArrayList<ContentItem> items;
    public final long size;
    /**
     * The only mutable field. Because hashCode includes it, changing it while the group sits in a
     * hash-based collection leaves the group under a stale hash.
     */
    public int internalItemSortMethod;

    @Override
    public String toString() {
        return "ContentGroup(name=" + this.name + ", items=" + items + ", size=" + this.size
                + ", internalItemSortMethod=" + this.internalItemSortMethod + ')';
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode() * 31;
        result = (this.items.hashCode() + result) * 31;

        long size = this.size;
        // The long size is folded into an int by XORing its high and low 32 bits, the same mix
        // Long.hashCode uses.
        return ((result + ((int) (size ^ size >>> 32))) * 31 + this.internalItemSortMethod);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ContentGroup) {
                ContentGroup group = (ContentGroup) other;
                if (Objects.equals(this.name, group.name) && Objects.equals(this.items, group.items)
                        && this.size == group.size && this.internalItemSortMethod == group.internalItemSortMethod) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public ContentGroup(String name, ArrayList<ContentItem> items, long size, int internalItemSortMethod) {
        this.name = name;
        this.items = items;
        this.size = size;
        this.internalItemSortMethod = internalItemSortMethod;
    }

    public static final class Companion {
        public final Comparator<ContentGroup> getComparator(int sorting) {
            // The requested sorting is passed on together with the fixed value 5; SortComparator
            // handles both.
            return new SortComparator(sorting, 5);
        }
    }

    public static Comparator<ContentGroup> getComparator(int sorting) {
        return Companion.getComparator(sorting);
    }

    public static final ContentGroup.Companion Companion = new ContentGroup.Companion();
}
