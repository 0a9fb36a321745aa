/*
 * Turns MediaStore cursor rows into ContentItem objects. It also builds a selection that limits
 * the query to the MIME types chosen in preferences and leaves out anything under DCIM/Camera.
 * FavoriteRepository overrides the selection but keeps this row mapping.
 */
package com.zalvatro.storage.repository;

import kotlin.collections.ArraysKt;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.core.AppConfig;
import app.core.MediaConstants;

import com.zalvatro.storage.data.ContentItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.Lazy;

import media.FileType;
import media.MediaItem2;

import kotlin.collections.MapsKt;

public class MediaRepository extends BaseMediaStoreRepository {

	public MediaRepository(Context context) {
		super(context);
	}

	@Override
	public ContentItem buildContentItem(Cursor cursor, Uri mediaUri) {
		ContentItem item;
		// Columns are read by fixed position: 0 id, 1 bucket id, 2 type text, 3 time, 5 MIME type,
		// 6 size, 7 title, so the query projection must keep that order.
		long id = cursor.getLong(0);
		Uri contentUri = ContentUris.withAppendedId(mediaUri, id);
		String bucketId = cursor.getString(1);
		String relativePath = getRelativePath2(cursor);
		String str = cursor.getString(7);
		// A missing title falls back to the content URI string, and a missing type text falls back
		// to "".
		if (str == null) {
			str = contentUri.toString();
		}
		String title = str;
		FileType fileType = MediaItem2.CREATOR.fromMimeType(cursor.getString(5));
		String d = cursor.getString(2);
		if (d == null) {
			d = "";
		}
		String type = d;
		long size = cursor.getLong(6);
		item =
		new ContentItem(id, bucketId, relativePath, title,
		fileType, contentUri, type, size, 1000L * cursor.getLong(3), isFavourite(cursor, id), null, 1024, null);
		return item;
	}

	@Override
	public String getSelection() {
		SharedPreferences sharedPreferences = AppConfig.prefs;
		String str = AppConfig.KEY_BROWSE_FILE_TYPES;
		String[] strArr = AppConfig.DEFAULT_BROWSE_FILE_TYPES;
		HashSet<String> defaultTypes = new HashSet<>(MapsKt.mapCapacity(strArr.length));
		ArraysKt.toCollection(strArr, defaultTypes);
		Set<String> selectedTypes = sharedPreferences.getStringSet(str, defaultTypes);
		HashSet<String> mimeTypes = new HashSet<>();
		MediaConstants mediaConstants = MediaConstants.instance;
		// File extensions and mimeTypes are parallel arrays: a selected extension at index i adds
		// the MIME type at the same index, quoted for SQL, such as 'image/gif'.
		int last = MediaConstants.getFileExtensions().length - 1;
		if (last >= 0) {
			int index = 0;
			while (true) {
				int nextIndex = index + 1;
				MediaConstants mediaConstants2 = MediaConstants.instance;
				if (selectedTypes.contains(MediaConstants.getFileExtensions()[index])) {
					String format = String.format("'%s'", Arrays.copyOf(new Object[]{((String[]) ((Lazy) MediaConstants.mimeTypes).getValue())[index]}, 1));
					mimeTypes.add(format);
				}
				if (nextIndex > last) {
					break;
				}
				index = nextIndex;
			}
		}
		// Gives for example "(mime_type IN ('image/gif','video/mp4')) AND (_data NOT LIKE
		// '%/DCIM/Camera/%')"; the order inside IN follows the HashSet.
		String format2 = String.format("(%s IN (%s)) AND (%s NOT LIKE '%s')", Arrays.copyOf(new Object[]{"mime_type", TextUtils.join(",", mimeTypes), "_data", "%/DCIM/Camera/%"}, 4));
		return format2;
	}
}
