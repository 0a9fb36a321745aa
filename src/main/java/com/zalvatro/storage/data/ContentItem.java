/*
 * Immutable media item whose every field is supplied by the caller, so nothing is read from
 * storage after construction. The size and date labels are built on each call by passing the
 * stored length and time to the shared FormatUtils instance. A second constructor takes a bit mask
 * so that isFavorite and thumbnailUri can be left at defaults of false and null.
 */
package com.zalvatro.storage.data;

import android.net.Uri;

import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.format.FormatUtils;

import media.MediaItem2;
import media.FileType;

public class ContentItem extends MediaItem2 {

    private final long   id;

    private final String bucketId;
    private final String relativePath;
    private final String name;
    private final long   time;
    private final FileType type;
    private final Uri    uri;
    private final String path;
    private final long   length;
    private final boolean isFavorite;
    @Nullable
    private final Uri thumbnailUri;


    public ContentItem(long id,String bucketId,String relativePath, String name, FileType type, Uri uri, String path, long length, long time, boolean isFavorite, @Nullable Uri thumbnailUri) {

        this.id=id;

        this.bucketId=bucketId;
        this.relativePath=relativePath;
        this.name=name;
        this.type=type;
        this.uri=uri;
        this.path=path;
        this.length=length;
        this.time=time;

        this.isFavorite=isFavorite;

        this.thumbnailUri = thumbnailUri;
    }

    // arguments whose bit is set in defaultsMask fall back to their default values
    public ContentItem(long id, String bucketId, String relativePath, String name, FileType type, Uri uri, String path, long length, long time, boolean isFavorite, @Nullable Uri thumbnailUri, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask 0x200 belongs to the tenth parameter (isFavorite) and 0x400 to the eleventh
        // (thumbnailUri), and other bits are ignored; for example, a mask of 0x600 gives false and
        // null whatever values were passed.
        this(id, bucketId, relativePath, name, type, uri, path, length, time,
                (defaultsMask & 0x200) != 0 ? false : isFavorite,
                (defaultsMask & 0x400) != 0 ? null : thumbnailUri);
    }

    public final String getBucketId() {
        return bucketId;
    }

    /**
     * Formats the stored time with formatDashDate; the label is recomputed on every call rather
     * than cached.
     */
    public final String getDateLabel(){
        FormatUtils formatter= FormatUtils.instance;
        return formatter.formatDashDate(getTime());
    }

    public long getId() {
        return id;
    }

    @Override
    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public final String getRelativePath() {
        return  relativePath;
    }

    /**
     * Label comes from describeSizeRange applied to the stored length, and it too is recomputed on
     * every call.
     */
    public final String getSizeLabel(){
        FormatUtils formatter= FormatUtils.instance;
        return formatter.describeSizeRange(getLength());
    }

    @Nullable
    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public long getTime() {
        return time;
    }

    public FileType getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Converting the item to a string yields its name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
