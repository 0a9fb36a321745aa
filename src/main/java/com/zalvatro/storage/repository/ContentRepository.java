/*
 * Declares the operations a content source offers: items are addressed by group index and item
 * index, and groups can be sorted, reloaded and given their own sort method.
 */
package com.zalvatro.storage.repository;

import java.util.Collection;
import java.util.List;

import media.MediaItem2;

import kotlin.Pair;

public interface ContentRepository {
    String getGroupName(int groupIndex);

    void sortGroups();

    void setGroupSortMethod(int groupIndex, int sortMethod);

    void deleteItems(Collection<? extends MediaItem2> targetItems);

    MediaItem2 getItem(int groupIndex, int itemIndex);

    /**
     * In BaseMediaStoreRepository, the destination is taken from the group at groupIndex.
     */
    void moveItemsToPath(int groupIndex, Collection<? extends MediaItem2> targetItems);

    void reload();

    void close();

    int getGroupItemCount(int groupIndex);

    int getGroupCount();

    Pair<Integer, Long> getGroupSizeInfo(int groupIndex);

    int getGroupSortMethod(int groupIndex);

    void addFavouriteContent(List<Long> ids);

    boolean hasFavourites();

    void removeFavouriteContent(List<Long> ids);
}
