/*
 * Keeps a flat list of content items, sorts it, buckets it into named groups and answers group and
 * item lookups by index. groupItems builds the new group list in pendingGroups while readers keep
 * seeing the old groups. close then swaps that list into groups, which the getters read. A shared
 * sort preference in AppConfig picks the grouping key, the item order and the group order. A
 * per-group sort method set through setGroupSortMethod carries over into the regrouped group of
 * the same name. Deleting items regroups but does not publish.
 */
package com.zalvatro.storage.repository

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Log
import androidx.util.State
import com.zalvatro.storage.data.ContentItem
import com.zalvatro.storage.data.OrdinaryItem
import app.core.AppConfig
import app.core.MediaConstants
import media.FileType
import media.MediaItem2
import media.SortComparator

abstract class BaseContentRepository(@JvmField protected val context: Context) : ContentRepository {
    /**
     * Sum of getLength over all items, reset and recomputed by each groupItems call.
     */
    private var totalLength: Long = 0

    /**
     * All items of this repository.
     */
    @JvmField protected val items = ArrayList<ContentItem>()

    /**
     * Groups that using via [getItem] to show contents.
     */
    protected var groups = ArrayList<ContentGroup>()

    /**
     * Backup of Groups that analyzed and ready for use.
     */
    private var pendingGroups = ArrayList<ContentGroup>()

    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * Any index outside the published groups, negative included, yields the whole repository: the
     * current item count and totalLength from the last grouping.
     */
    override fun getGroupSizeInfo(groupIndex: Int): Pair<Int, Long> {
        return if (groupIndex in 0 until groups.size) {
            Pair(groups[groupIndex].items.size, groups[groupIndex].size)
        } else {
            Pair(items.size, totalLength)
        }
    }

    override fun getGroupName(groupIndex: Int): String {
        if (groupIndex >= groups.size) {
            State.recordException(IllegalArgumentException("Get name of group $groupIndex while group size is ${groups.size}"))
            return "Unknown"
        }

        // Names under the internal root become "[InternalStorage]" plus the rest; names under
        // storageRoot become, for example, storageRoot + "/1234-ABCD/DCIM" to
        // "SDCard[1234-ABCD]/DCIM".
        var name = groups[groupIndex].name

        // The internal root is tested first, so a name matching both prefixes gets the internal
        // label.
        val internalRoot = MediaConstants.externalStorageRoot
        if (name.startsWith(internalRoot)) {
            name = "[InternalStorage]" + name.substringAfter(internalRoot)
        } else {
            val sdcardFile = MediaConstants.storageRoot
            if (name.startsWith(sdcardFile)) {
                val sdcardPath = name.substringAfter(sdcardFile + "/")
                name = "SDCard[${sdcardPath.substringBefore("/")}]/" + sdcardPath.substringAfter("/")
            }
        }
        return name
    }

    override fun getGroupSortMethod(groupIndex: Int): Int {
        return groups[groupIndex].internalItemSortMethod
    }

    override fun getGroupItemCount(groupIndex: Int): Int {
        if (groupIndex >= groups.size) {
            State.recordException(IllegalArgumentException("Get item count of group $groupIndex while group size is ${groups.size}"))
            return 0
        }
        return groups[groupIndex].items.size
    }

    /**
     * Each item is dropped from the flat list and reported to the subclass; the regroup only fills
     * pendingGroups, so shown groups stay stale until close.
     */
    override fun deleteItems(itemsToDelete: Collection<MediaItem2>) {
        for (item in itemsToDelete) {
            items.remove(item)
            onItemRemoved(item)
        }
        State.log("${javaClass.simpleName} delete ${itemsToDelete.size} items")

        groupItems()
    }

    protected abstract fun onItemRemoved(item: MediaItem2)

    override fun setGroupSortMethod(groupIndex: Int, targetSortMethod: Int) {
        groups[groupIndex].let {
            // Re-sorts the published group in place only when the method changes; groupItems later
            // copies this method into the rebuilt group of the same name.
            if (targetSortMethod != it.internalItemSortMethod) {
                it.internalItemSortMethod = targetSortMethod
                it.items.sortWith(ItemStrategy.getComparatorFor(targetSortMethod))
            }
        }
    }

    override fun getItem(groupIndex: Int, itemIndex: Int): MediaItem2 {
        if (groupIndex >= groups.size) {
            State.recordException(IllegalArgumentException("Get item $itemIndex from group $groupIndex while group size is ${groups.size}"))
            // Out-of-range groups get a placeholder item instead of an exception; itemIndex is not
            // checked here.
            return OrdinaryItem("Unknown", FileType.FILE, Uri.parse(""), "", 0, 0, null)
        }
        return groups[groupIndex].items[itemIndex]
    }

    override fun addFavouriteContent(ids: List<Long>) = Unit

    override fun removeFavouriteContent(ids: List<Long>) = Unit

    open fun getGroupStrategy(): ItemStrategy.GroupMethod {
        // Preference values 3 and 4 group by date, 5 and 6 by size, and all others, 0 to 2
        // included, by path.
        return when (AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0)) {
            3, 4 -> ItemStrategy.byDate
            5, 6 -> ItemStrategy.bySize
            else -> ItemStrategy.byPath
        }
    }

    open fun getItemComparator(): Comparator<MediaItem2> {
        return ItemStrategy.getComparatorFor(AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0))
    }

    open fun getGroupComparator(): Comparator<ContentGroup> {
        val prefs = AppConfig.prefs
        // 1 and 2 share a comparator with opposite sign, as do 5 and 6; 3 uses
        // ContentGroup.getComparator(1), and every other value, 0 and 4 included, uses
        // getComparator(-1).
        return when (prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0)) {
            1 -> SortComparator(1, 4)
            2 -> SortComparator(-1, 4)

            3 -> ContentGroup.getComparator(1)

            5 -> SortComparator(1, 3)
            6 -> SortComparator(-1, 3)
            else -> ContentGroup.getComparator(-1)
        }
    }

    override fun hasFavourites(): Boolean {
        return false
    }

    override fun moveItemsToPath(path: Int, items: Collection<MediaItem2>) = Unit

    fun groupItems() {
        State.log("${javaClass.simpleName} sort and group items.")

        // Items are appended to groups in list order, so sorting first makes every group's list
        // start in this order.
        items.sortWith(getItemComparator())

        totalLength = 0
        val allGroups = HashMap<String, ArrayList<ContentItem>>()
        val groupLengths = HashMap<String, Long>()

        val count = items.size
        // The do-while runs at least once, so this guard keeps an empty list from indexing item 0.
        if (count > 0) {
            // group items according to the given strategy.
            var i = 0
            do {
                val current = items[i++]
                // The strategy is re-read for every item, so each call reads the preference again.
                val groupName = getGroupStrategy().groupKey(current)
                if (!allGroups.containsKey(groupName)) {
                    allGroups[groupName] = ArrayList()
                    groupLengths[groupName] = 0L
                }

                allGroups.getValue(groupName).add(current)
                groupLengths[groupName] = groupLengths.getValue(groupName) + current.getLength()
                totalLength += current.getLength()
            } while (i < count)
        }

        // A fresh list rather than clear(), because after close the old pendingGroups object is
        // the published groups list.
        pendingGroups = ArrayList()
        for ((groupName, groupItems) in allGroups) {
            val preferGroupLength = groupLengths.getValue(groupName)
            // Preference 0 is stored on the group as method 4; any other value is stored as is.
            val sortMethod = if (AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0) == 0) 4 else AppConfig.prefs.getInt(AppConfig.KEY_ITEM_BROWSE_SORT_METHOD, 0)
            val group = ContentGroup(groupName, groupItems, preferGroupLength, sortMethod)

            // A sort method chosen through setGroupSortMethod() on the published group of the same
            // name takes precedence over the preference.
            var existedGroupVar: ContentGroup? = null
            for (g in groups) {
                if (g.name == groupName) {
                    existedGroupVar = g
                    break
                }
            }

            // If the published group of this name has a different method, the new group is
            // re-sorted and takes that method, overriding the preference.
            if (existedGroupVar != null) {
                val sortMethod = existedGroupVar.internalItemSortMethod
                if (sortMethod != group.internalItemSortMethod) {
                    group.items.sortWith(ItemStrategy.getComparatorFor(sortMethod))
                    group.internalItemSortMethod = existedGroupVar.internalItemSortMethod
                }
            }
            pendingGroups.add(group)
        }

        // Groups are ordered here, before close publishes them.
        pendingGroups.sortWith(getGroupComparator())

        Log.d("ContentRepo", "Content loaded/grouped, waiting for publish.")
    }

    override fun sortGroups() {
        groupItems()
    }

    override fun close() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.e("ContentRepo", "Calling publishContents() in background thread might cause RecyclerView to crash!")
        }

        // Before any groupItems call this publishes the initial empty list; after it, both fields
        // point to the same list until the next grouping.
        groups = pendingGroups

        Log.d("ContentRepo", "Publish loaded/grouped contents alive for GUI presentation.")
    }

    companion object
}
