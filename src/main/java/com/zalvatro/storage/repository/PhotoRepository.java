/*
 * Builds the camera-photo view of MediaStore: the selection keeps only rows whose _data path
 * contains /DCIM/Camera/, and buildContentItem turns each matching cursor row into a ContentItem.
 * Groups are formed by date, and the group and item ordering both come from companion comparators
 * called with -1. buildContentItem reads columns by fixed position, so it depends on the column
 * order of the query that produced the cursor.
 */
package com.zalvatro.storage.repository;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvatro.storage.data.ContentItem;

import app.format.FormatUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import media.FileType;
import media.MediaItem2;

@SuppressLint("SimpleDateFormat")
public final class PhotoRepository extends BaseMediaStoreRepository {

    public PhotoRepository(Context context) {
        super(context);
    }

    @Override
    public Comparator<ContentGroup> getGroupComparator() {
        return ContentGroup.Companion.getComparator(-1);
    }

    @Override
    public ItemStrategy.GroupMethod getGroupStrategy() {
        Objects.requireNonNull(ItemStrategy.Companion);
        return ItemStrategy.byDate;
    }

    @Override
    public ContentItem buildContentItem(Cursor cursor, Uri queryUri) {
        String format;
        Intrinsics.checkNotNullParameter(queryUri, "queryUri");
        // Column 0 is the row id; appended to queryUri it gives the item's content URI.
        long i = cursor.getLong(0);
        Uri withAppendedId = ContentUris.withAppendedId(queryUri, i);
        Intrinsics.checkNotNullExpressionValue(withAppendedId, "withAppendedId(queryUri, id)");
        // Column 4 is taken as the timestamp; when it is zero or negative, column 3 times 1000 is
        // used instead, e.g. 5 becomes 5000.
        long j = cursor.getLong(4);
        if (j <= 0) {
            j = cursor.getLong(3) * 1000;
        }
        FormatUtils formatUtils = FormatUtils.instance;
        // The same value j feeds both the formatted date and the item's time field below.
        String formatDashDate = FormatUtils.formatDashDate(j);
        String relativePath = getRelativePath2(cursor);
        // Column 7 is used when present; a null value falls back to the item URI string, so this
        // field is never null.
        String string = cursor.getString(7);
        if (string == null) {
            String withAppendedId2 = withAppendedId.toString();
            Intrinsics.checkNotNullExpressionValue(withAppendedId2, "uri.toString()");
            format = withAppendedId2;
        } else {
            format = string;
        }

        FileType fileType = MediaItem2.CREATOR.fileTypeOf(cursor.getString(5));
        String name = cursor.getString(2);
        // A null display name becomes an empty string rather than null.
        if (name == null) {
            name = "";
        }
        long size = cursor.getLong(6);
        return new ContentItem(i, formatDashDate, relativePath, format, fileType, withAppendedId, name, size, j, isFavourite(cursor, i), null, 1024, null);
    }

    @Override
    public Comparator<MediaItem2> getItemComparator() {
        return MediaItem2.CREATOR.comparator(-1);
    }

    @Override
    public String getSelection() {
        // Arrays.copyOf only passes the two arguments through; the clause is _data LIKE
        // '%/DCIM/Camera/%', which matches any path containing that folder segment.
        String format = String.format("%s LIKE '%s'", Arrays.copyOf(new Object[]{"_data", "%/DCIM/Camera/%"}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }
}
