package com.zalvatro.storage.viewmodel;

import app.function.Function1;

import util.collections.IndexRef;
import util.collections.Lambda;

import java.util.ArrayList;

import media.MediaItem2;

import lang.Unit;

public final class GalleryItemCollector extends Lambda implements Function1 {
    public final ArrayList<MediaItem2> items;
    public final MediaItem2 initialItem;
    public final IndexRef index;

    @Override
    public Object invoke(Object o) {
        MediaItem2 item = (MediaItem2) o;
        items.add(item);
        if (item == initialItem) {
            index.element = items.size() - 1;
        }
        return Unit.INSTANCE;
    }

    public GalleryItemCollector(ArrayList<MediaItem2> items, MediaItem2 initialItem, IndexRef index) {
        super(1);
        this.items = items;
        this.initialItem = initialItem;
        this.index = index;
    }

}
