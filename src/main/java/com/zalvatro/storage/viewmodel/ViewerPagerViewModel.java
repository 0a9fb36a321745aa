/*
 * Holds the media items shown by a swiping viewer, together with the player, page fragments and
 * current position, which outlive configuration changes. The constructor takes the launch
 * arguments from ArgsStore once and then clears them, so items, start index, relative path and
 * slideshow flag come from that bundle; without a bundle the lists stay empty. getItem and
 * getCount let the pager wrap around the list when infiniteScroll is set.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import app.core.ArgsStore;
import app.viewer.ViewerItemFragment;

import com.zalvatro.storage.data.FileItem;

import player.BasePlayer;

import media.MediaItem2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class ViewerPagerViewModel extends AndroidViewModel {

    public final Application app;
    public BasePlayer player;

    public final HashMap<Integer, ViewerItemFragment> holders = new HashMap<>();
    public ArrayList<MediaItem2> originalItems = new ArrayList<>();
    public ArrayList<MediaItem2> items = new ArrayList<>();

    public boolean slideshow;
    public boolean firstStartUpDone;
    public int startIndex;
    public MediaItem2 currentItem;
    public ViewerItemFragment currentHolder;
    public boolean infiniteScroll;

    public String relativePath;
    public boolean privateItems;

    public ViewerPagerViewModel(Application app) {
        super(app);
        this.app = app;
        Log.d("VVV", "Create new instance of ViewerPagerViewModule: " + this);


        ArgsStore argsStore = ArgsStore.getInstance(app);
        Function1<Bundle, Unit> use = new Function1<Bundle, Unit>() {

            @Override
            public Unit invoke(Bundle bundle) {
                if (bundle != null) {
                    //Set gallery data
                    ArrayList<MediaItem2> initData = bundle.getParcelableArrayList("items");
                    ViewerPagerViewModel.this.originalItems = initData;
                    // Both fields point at the same list, so changes made through items, such as
                    // replaceFirstItem, also show in originalItems until one of them is
                    // reassigned.
                    ViewerPagerViewModel.this.items = initData;

                    // Requires the bundle's list to hold at least one item.
                    ViewerPagerViewModel.this.privateItems = ViewerPagerViewModel.this.getFirstItem().isPrivate();

                    ViewerPagerViewModel.this.startIndex = bundle.getInt("index", 0);
                    ViewerPagerViewModel.this.relativePath = bundle.getString("relative_path");
                    ViewerPagerViewModel.this.slideshow = bundle.getBoolean("slideshow", false);
                }


                return Unit.INSTANCE;
            }
        };
        use.invoke(argsStore.args);
        // Clearing the stored arguments makes them one-shot, so a later instance does not pick up
        // the same bundle.
        argsStore.args = null;

    }

    public final MediaItem2 getItem(int index) {
        // Wraps large pager positions onto the list, e.g. with 3 items index 7 maps to 1.
        return items.get(index % items.size());
    }

    public final int getCount() {
        // Largest multiple of the size not above Integer.MAX_VALUE: with 3 items, 715827882 * 3 =
        // 2147483646, so the last position still maps to the last item.
        return infiniteScroll ? (Integer.MAX_VALUE / items.size()) * items.size() : items.size();
    }

    public final MediaItem2 getFirstItem() {
        return items.get(0);
    }

    public final void replaceFirstItem(String path) {
        MediaItem2 firstItem = getFirstItem();
        FileItem item = new FileItem(new File(path), firstItem.thumbnailUri(), firstItem.getName());
        // Only the file changes; the old first item's thumbnail and name are carried over.
        items.set(0, item);
    }

    public final boolean hasRelativePath() {
        return relativePath != null;
    }

    public final boolean isLocalFile() {
        String str = getFirstItem().getUri().getScheme();
        return str.startsWith("file");
    }

    @Override
    public void onCleared() {
        super.onCleared();
        Log.d("XXX", "ViewerPagerViewModule: " + this + " is cleared");
    }
}
