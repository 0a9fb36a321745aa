/*
 * Callback that appends each item it receives to a shared list and, when an item is the same
 * instance as initialItem, writes that item's position in the list into a shared IntRef.
 * getItemsWithIndex uses it to gather items and find where the starting item lands.
 */
package com.zalvatro.storage.viewmodel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import media.MediaItem2;

import kotlin.Unit;

public final class GalleryItemCollector extends Lambda implements Function1 {
    public final ArrayList<MediaItem2> items;
    public final MediaItem2 initialItem;
    public final Ref.IntRef index;

    @Override
    public Object invoke(Object o) {
        MediaItem2 item = (MediaItem2) o;
        items.add(item);
        // Compares by identity, not equals. If the instance arrives twice the later position wins,
        // and if it never arrives the ref keeps whatever it already held.
        if (item == initialItem) {
            index.element = items.size() - 1;
        }
        return Unit.INSTANCE;
    }

    public GalleryItemCollector(ArrayList<MediaItem2> items, MediaItem2 initialItem, Ref.IntRef index) {
        super(1);
        this.items = items;
        this.initialItem = initialItem;
        this.index = index;
    }

}
