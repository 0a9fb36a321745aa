/*
 * Implements the file-browser repository directly on java.io.File, rooted at the external storage
 * directory. Each operation casts its items to FileItem and works on the wrapped File. Moves,
 * copies, renames and new folders all pick their target through FileUtilsKt.uniqueFile and report
 * false when it returns null. Listing puts folders before files, and each of those two groups is
 * sorted with ItemComparator.
 */
package com.zalvatro.storage.repository;

import android.content.Context;
import android.os.Environment;

import com.zalvatro.storage.data.FileItem;

import app.storage.document.FileUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import media.MediaItem2;

import sort.ItemComparator;

/**
 * Regular directory and file item repository, no MediaStore
 * involved.
 */
public final class RegularFileRepository implements FileRepository {

    /**
     * Fixed at construction to the external storage directory and used as the root item's file.
     */
    public final File root;

    @Override
    public MediaItem2 createRootItem() {
        return new FileItem(root, null, null, 6, null);
    }

    public RegularFileRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File ext = Environment.getExternalStorageDirectory();
        root = ext;
        Intrinsics.checkNotNullExpressionValue(ext, "getExternalStorageDirectory()");
    }

    @Override
    public boolean moveItem(MediaItem2 mediaItem2, MediaItem2 folder) {
        Intrinsics.checkNotNullParameter(folder, "folder");
        // renameTo works only within one filesystem; its false result is passed straight back to
        // the caller.
        File rawFile = ((FileItem)mediaItem2).getFile();
        File folderFile = ((FileItem)folder).getFile();
        String name = mediaItem2.getName();
        File target = FileUtilsKt.uniqueFile(folderFile, name);
        return target != null && rawFile.renameTo(target);
    }

    @Override
    public long getChildCount(MediaItem2 folder) {
        // Uses the item's path rather than its File; listFiles returns null for a non-directory or
        // unreadable folder, which counts as 0 children.
        File dir = new File(folder.getPath());
        File[] files = dir.listFiles();
        return (files == null) ? 0L : files.length;
    }

    @Override
    public boolean isPrivateRoot(MediaItem2 mediaItem2) {
        // Plain files have no private root, so the answer is always false.
        return false;
    }

    @Override
    public boolean copyItem(MediaItem2 mediaItem2, MediaItem2 folder) {
        Intrinsics.checkNotNullParameter(folder, "folder");
        File rawFile = ((FileItem)mediaItem2).getFile();
        File folderFile = ((FileItem)folder).getFile();
        String name = mediaItem2.getName();
        File target = FileUtilsKt.uniqueFile(folderFile, name);
        return target == null ? false : FileUtilsKt.copyTree(rawFile, target);
    }

    @Override
    public MediaItem2 getParentItem(MediaItem2 item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Returns null at the top of the filesystem or when the parent cannot be read, so upward
        // navigation stops there.
        File parentFile = ((FileItem)item).getFile().getParentFile();
        if (parentFile != null) {
            if (parentFile.canRead()) {
                return new FileItem(parentFile, null, null, 6, null);
            }
        }

        return null;
    }

    @Override
    public boolean renameItem(MediaItem2 mediaItem2, String newName) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        File rawFile = ((FileItem)mediaItem2).getFile();
        File parentFile = rawFile.getParentFile();
        if (parentFile == null) {
            return false;
        } else {
            // The new name is resolved inside the same parent folder; a File with no parent makes
            // the rename fail.
            File target = FileUtilsKt.uniqueFile(parentFile, newName);
            return target == null ? false : rawFile.renameTo(target);
        }
    }

    @Override
    public boolean deleteItem(MediaItem2 mediaItem2) {
        // deleteRecursively removes a folder together with its contents and returns false if any
        // part could not be deleted.
        return FilesKt.deleteRecursively(((FileItem)mediaItem2).getFile());
    }

    @Override
    public boolean createFolder(MediaItem2 folder, String dirName) {
        Intrinsics.checkNotNullParameter(folder, "folder");
        Intrinsics.checkNotNullParameter(dirName, "dirName");
        File dir = FileUtilsKt.uniqueFile(((FileItem)folder).getFile(), dirName);
        // mkdirs also creates missing parents and returns false if the folder could not be created
        // or already exists.
        return dir == null ? false : dir.mkdirs();
    }

    @Override
    public ArrayList<MediaItem2> listItems(MediaItem2 folder) {
        Intrinsics.checkNotNullParameter(folder, "folder");
        File dir = ((FileItem)folder).getFile();
        ArrayList<MediaItem2> items = new ArrayList<>();
        ArrayList<MediaItem2> imgs = new ArrayList<>();
        File[] files = dir.listFiles();
        // A null listing from an unreadable folder yields an empty list rather than an error.
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                if (file.isDirectory()) {
                    items.add(new FileItem(file, null, null, 6, null));
                } else {
                    imgs.add(new FileItem(file, null, null, 6, null));
                }
            }
        }

        ItemComparator comparator = ItemComparator.INSTANCE;
        Collections.sort(items, comparator);
        Collections.sort(imgs, comparator);
        // Folders come first, then files; each group is sorted on its own before the two are
        // joined.
        items.addAll(imgs);
        return items;
    }

    @Override
    public String getDisplayPath(MediaItem2 item) {
        return item.getPath();
    }
}
