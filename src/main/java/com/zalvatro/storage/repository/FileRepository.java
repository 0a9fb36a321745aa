/*
 * Operations a file browser needs from one storage backend, all in terms of MediaItem2: listing,
 * creating, renaming, deleting, copying and moving items, plus parent lookup, display paths,
 * private-root detection and child counts.
 */
package com.zalvatro.storage.repository;

import java.util.ArrayList;

import media.MediaItem2;

public interface FileRepository {
	MediaItem2 createRootItem();

	ArrayList<MediaItem2> listItems(MediaItem2 folder);

	boolean createFolder(MediaItem2 parent, String name);

	boolean renameItem(MediaItem2 item, String newName);

	boolean deleteItem(MediaItem2 item);

	boolean copyItem(MediaItem2 source, MediaItem2 dest);

	boolean moveItem(MediaItem2 item, MediaItem2 targetDir);

	MediaItem2 getParentItem(MediaItem2 item);

	String getDisplayPath(MediaItem2 item);

	boolean isPrivateRoot(MediaItem2 item);

	long getChildCount(MediaItem2 item);
}
