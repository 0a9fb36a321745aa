package com.zalvatro.storage.repository;

import java.util.ArrayList;

import media.MediaItem;

/**
 * Storage backend for folder browsing. The shown implementation returns false when an operation
 * fails.
 */
public interface FileRepository {
	MediaItem createRootItem();

	ArrayList<MediaItem> listItems(MediaItem folder);

	boolean createFolder(MediaItem parent, String name);

	boolean renameItem(MediaItem item, String newName);

	boolean deleteItem(MediaItem item);

	boolean copyItem(MediaItem source, MediaItem dest);

	boolean moveItem(MediaItem item, MediaItem targetDir);

	MediaItem getParentItem(MediaItem item);

	String getDisplayPath(MediaItem item);

	boolean isPrivateRoot(MediaItem item);

	long getChildCount(MediaItem item);
}
