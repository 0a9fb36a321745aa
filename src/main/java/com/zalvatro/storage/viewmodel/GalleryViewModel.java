/*
 * Gallery view over ContentViewModel with two modes. When focusedIndex is null, all groups are
 * shown with each row capped at maxVisibleItems; otherwise the focused group is shown in full as
 * the only row. getItem, getRowItemCount and getItemPath replace the caller's group index with
 * focusedIndex in focused mode, and getItemCount reports one row, so the UI can address it as row
 * 0. reset clears the focus when the index no longer points at a group named topLevelName.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import com.zalvatro.storage.repository.ContentRepository;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;

import app.explore.MoveItemsToCurrentGroupCoroutine;
import app.explore.SetSortMethodCoroutine;
import kotlin.Unit;

import media.MediaItem2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

import app.core.AppConfig;

public final class GalleryViewModel extends ContentViewModel {
    public Integer focusedIndex;
    public String topLevelName;
    /**
     * Per-group cap in the all-groups view; loadVisibleRows recomputes it.
     */
    public int maxVisibleItems = 6;

    @Override
    public MediaItem2 getItem(int groupIndex, int itemIndex) {
        // In focused mode the groupIndex argument is ignored; focusedIndex is non-null here
        // because isShowingAll returned false.
        if (!isShowingAll()) {
            Integer focusedIndex = this.focusedIndex;
            Intrinsics.checkNotNull(focusedIndex);
            groupIndex = focusedIndex;
        }
        return super.getItem(groupIndex, itemIndex);
    }

    @Override
    public int getRowItemCount(int groupIndex) {
        int count;
        if (isShowingAll()) {
            count = repository.getGroupItemCount(groupIndex);
            int maxVisibleItems = this.maxVisibleItems;
            // Caps the row in the all-groups view, e.g. a group of 10 with a cap of 6 shows 6
            // items.
            if (count > maxVisibleItems) {
                count = maxVisibleItems;
            }
        } else {
            Integer focusedIndex = this.focusedIndex;
            Intrinsics.checkNotNull(focusedIndex);
            count = repository.getGroupItemCount(focusedIndex);
        }
        return count;
    }

    /**
     * super.getItemCount gives the real group count, not the 1 this class reports in focused mode.
     * The focus is dropped when there are no groups, the index is past the end, or that group's
     * name is no longer topLevelName.
     */
    public void reset() {
        repository.close();
        Integer focusedIndex = this.focusedIndex;
        if (focusedIndex != null) {
            int index = focusedIndex.intValue();
            if (super.getItemCount() == 0
                    || index >= super.getItemCount() || !Intrinsics.areEqual(repository.getGroupName(index), topLevelName)) {
                this.focusedIndex = null;
            }
        }
    }

    public String getItemPath(int index) {
        if (!isShowingAll()) {
            Integer focusedIndex = this.focusedIndex;
            Intrinsics.checkNotNull(focusedIndex);
            index = focusedIndex;
        }
        return repository.getGroupName(index);
    }

    /**
     * Marks the last shown cell of a truncated group, e.g. with a cap of 6 and a group of 10 only
     * item 5 is true. A group of exactly 6 is not truncated, so no item is marked.
     */
    public final boolean isLastVisibleItem(int groupIndex, int itemIndex) {
        if (isShowingAll()) {
            int count = repository.getGroupItemCount(groupIndex);
            int maxVisibleItems = this.maxVisibleItems;
            if (count > maxVisibleItems && itemIndex == maxVisibleItems - 1) {
                return true;
            }
        }
        return false;
    }

    public final void loadVisibleRows(int rowSpanCount) {
        SharedPreferences pref = AppConfig.prefs;
        String prefItems = pref.getString(AppConfig.KEY_GALLERY_TOP_LEVEL_VISIBLE_ROWS, "2");
        Intrinsics.checkNotNull(prefItems);
        // For example, a setting of "2" with a span of 3 gives 6. A non-numeric setting throws
        // NumberFormatException.
        maxVisibleItems = Integer.parseInt(prefItems) * rowSpanCount;
    }

    public GalleryViewModel(Application application, ContentRepository contentRepository) {
        super(application, contentRepository);
    }

    @Override
    public int getItemCount() {
        return focusedIndex == null ? super.getItemCount() : 1;
    }

    public final boolean isShowingAll() {
        return focusedIndex == null;
    }

    public final void sortFocusedGroup(int sortMethod) {
        // Calls the coroutine body directly on the caller's thread instead of launching it.
        new SetSortMethodCoroutine(this, sortMethod, null).invokeSuspend(Unit.INSTANCE);
    }

    public final void pasteIntoFocusedGroup(List<? extends MediaItem2> items) {
        new MoveItemsToCurrentGroupCoroutine(this, items, null).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Collects every item the current mode covers, using the parent's uncapped counts and unmapped
     * indexes, and returns the items with initialItem's position.
     */
    public final Pair<ArrayList<MediaItem2>, Integer> getItemsWithIndex(MediaItem2 initialItem) {
        Ref.IntRef index = new Ref.IntRef();
        ArrayList<MediaItem2> items = new ArrayList<>();
        GalleryItemCollector collector = new GalleryItemCollector(items, initialItem, index);
        if (isShowingAll()) {
            // focusedIndex is null in this branch, so the overridden count equals the real group
            // count.
            int groupCount = getItemCount();
            for (int j = 0; j < groupCount; j++) {
                int k = super.getRowItemCount(j);
                for (int l = 0; l < k; l++) {
                    collector.invoke(super.getItem(j, l));
                }
            }
        } else {
            Integer focusedIndex = this.focusedIndex;
            Intrinsics.checkNotNull(focusedIndex);
            int count = super.getRowItemCount(focusedIndex);
            for (int i = 0; i < count; i++) {
                Integer currentFocusedIndex = this.focusedIndex;
                Intrinsics.checkNotNull(currentFocusedIndex);
                collector.invoke(super.getItem(currentFocusedIndex, i));
            }
        }
        return new Pair<>(items, index.element);
    }

}
