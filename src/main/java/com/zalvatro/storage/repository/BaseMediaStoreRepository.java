/*
 * Loads images and videos from the device media store into a flat item list, drops items that sit
 * in folders the app has blocked, then hands the list to groupItems. reload is the entry point. It
 * refreshes the blocked folder paths and the favourite IDs from the app database, and isFavourite
 * depends on those fields being set. Favourites are written back to the app database, while moves
 * and removals go through the ContentResolver.
 */
package com.zalvatro.storage.repository;

import kotlin.collections.CollectionsKt;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContentValuesKt;

import app.core.AppConfig;
import app.core.MediaConstants;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.FavouriteContent;
import com.zalvatro.storage.db.AppDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import media.MediaItem2;

import kotlin.text.StringsKt;

import kotlin.Lazy;
import kotlin.Pair;

public abstract class BaseMediaStoreRepository extends BaseContentRepository {
    /**
     * Both lists are assigned only in reload, so they stay null until reload has run once;
     * hasFavourites and isFavourite need that call first.
     */
    public List<String> blockedPaths;
    public List<Long> favouriteIDs;

    public abstract ContentItem buildContentItem(Cursor cursor, Uri uri);

    @Override
    public void moveItemsToPath(int groupIndex, Collection<? extends MediaItem2> targetFiles) {
        // The destination is the relative path of the group's first item, so the group must hold
        // at least one item or get(0) throws. Each target is moved by rewriting its relative_path
        // column, with one update per item.
        String targetPath = ((ContentGroup) getGroups().get(groupIndex)).items.get(0).getRelativePath();
        ContentResolver contentResolver = context.getContentResolver();

        for (MediaItem2 targetFile : targetFiles) {
            contentResolver.update(
                    targetFile.getUri(),
                    ContentValuesKt.contentValuesOf(new Pair<>("relative_path", targetPath)),
                    null,
                    null
            );
        }
    }

    @Override
    public void reload() {
        // Cleared first, so a reload replaces the previous list instead of appending to it.
        items.clear();

        AppConfig.MigrationHandler migrationListener = AppConfig.migrationListener;
        if (migrationListener != null) {
            // ensureMigrationComplete is called before the database reads below.
            migrationListener.ensureMigrationComplete();
        }

        Iterable<BlockedFolder> blockedFolders = AppConfig.database.blockedFolderDao().getBlockedFolders();
        // Sized to the DAO result's size when it is a Collection, otherwise 10.
        ArrayList<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(blockedFolders, 10));
        for (BlockedFolder folder : blockedFolders) {
            paths.add(folder.getPath());
        }
        blockedPaths = paths;

        Iterable<FavouriteContent> favouriteContents = AppConfig.database.favouriteContentDao().getFavouriteContents();
        ArrayList<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(favouriteContents, 10));
        for (FavouriteContent content : favouriteContents) {
            ids.add(content.getId());
        }
        favouriteIDs = ids;

        // Images are queried before videos, so image items come first in items before grouping.
        Uri[] uris = new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

        for (Uri uri : uris) {
            String[] projection = (String[]) ((Lazy) MediaConstants.mediaProjection).getValue();
            Cursor cursor;
            // Both branches apply the same getSelection filter; from API 26 it travels inside a
            // Bundle.
            if (Build.VERSION.SDK_INT >= 26) {
                cursor = context.getContentResolver().query(uri, projection, this.getQueryArgs(), null);
            } else {
                cursor = context.getContentResolver().query(uri, projection, this.getSelection(), null, null);
            }

            // A null cursor is skipped, and an empty one is closed without building any item.
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    ContentItem nextItem = buildContentItem(cursor, uri);

                    SharedPreferences prefs = AppConfig.prefs;
                    boolean blockSubDir = prefs.getBoolean(AppConfig.KEY_BLOCK_SUB_DIR, false);

                    // An item is blocked when its folder (or, if enabled, any parent folder) is blocked
                    boolean blocked = false;
                    for (String blockedPath : blockedPaths) {
                        String path = nextItem.getPath();
                        // With blockSubDir on, a path that starts with a blocked path plus "/" is blocked.
                        // Otherwise only the text before the last "/" must equal it, e.g.
                        // "/a/b/c.jpg" gives "/a/b".
                        if (blockSubDir
                                ? StringsKt.startsWith(path, blockedPath + "/", false)
                                : StringsKt.substringBeforeLast(path, "/", path).equals(blockedPath)) {
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        items.add(nextItem);
                    }

                    if (!cursor.moveToNext()) {
                        cursor.close();
                        break;
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Runs after both media types are collected, so groups can mix images and videos.
        groupItems();
    }

    @Override
    public void addFavouriteContent(List<Long> ids) {
        // Each ID becomes its own DAO call, and favouriteIDs in memory is not updated until the
        // next reload.
        for (Long id : ids) {
            AppDatabase db = AppConfig.database;

            FavouriteContent content = new FavouriteContent(id);
            db.favouriteContentDao().addFavouriteContent(content);
        }
    }

    @Override
    public boolean hasFavourites() {
        return !this.getFavouriteIds().isEmpty();
    }

    public final List<Long> getFavouriteIds() {
        return favouriteIDs;
    }

    public final boolean isFavourite(Cursor cursor, long id) {
        boolean favourite;
        // The app's own favourites list decides alone whenever it is non-empty. Only when it is
        // empty does API 30 and above fall back to cursor column 9 being nonzero. For example,
        // with favourites [5], id 7 gives false whatever column 9 holds.
        if (!getFavouriteIds().isEmpty()) {
            favourite = getFavouriteIds().contains(id);
        } else if (Build.VERSION.SDK_INT >= 30 && cursor.getInt(9) != 0) {
            favourite = true;
        } else {
            favourite = false;
        }

        return favourite;
    }

    @Override
    public void removeFavouriteContent(List<Long> ids) {
        for (Long id : ids) {
            AppDatabase db = AppConfig.database;

            FavouriteContent content = new FavouriteContent(id);
            db.favouriteContentDao().deleteFavouriteContent(content);
        }
    }

    public final String getRelativePath2(Cursor cursor) {
        String relativePath = cursor.getString(2);
        // A null or blank column 2 falls back to column 8, then to a fixed placeholder. Otherwise
        // the text from the last "/" on is dropped, e.g. "DCIM/Camera/" gives "DCIM/Camera"; a
        // value with no "/" stays as it is.
        if (relativePath != null && !StringsKt.isBlank(relativePath)) {
            relativePath = StringsKt.substringBeforeLast(relativePath, "/", relativePath);
        } else {
            relativePath = cursor.getString(8);
            if (relativePath == null) {
                relativePath = "InvalidContentRelativePath";
            }
        }

        return relativePath;
    }

    public abstract String getSelection();

    @RequiresApi(26)
    public Bundle getQueryArgs() {
        Bundle bundle = new Bundle();
        // This key is the value of ContentResolver.QUERY_ARG_SQL_SELECTION. No selection arguments
        // are added, so the selection must be complete on its own.
        bundle.putString("android:query-arg-sql-selection", this.getSelection());
        return bundle;
    }

    @Override
    public void onItemRemoved(MediaItem2 item) {
        // Deletes by URI alone, with no extra where clause.
        context.getContentResolver().delete(item.getUri(), null, null);
    }

    public BaseMediaStoreRepository(Context context) {
        super(context);
    }
}
