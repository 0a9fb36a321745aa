/*
 * Plain immutable MediaItem2 whose properties are all passed in by the caller and returned
 * unchanged; nothing is read from storage. The Companion supplies a placeholder item built through
 * the mask constructor: name ERROR, an empty uri, path N/A, zero length and time, and no
 * thumbnail.
 */
package com.zalvatro.storage.data;

import android.net.Uri;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

import media.MediaItem2;
import media.FileType;

import kotlin.jvm.internal.Intrinsics;

public final class OrdinaryItem extends MediaItem2 {
    /**
     * A single shared Companion that holds the dummy factory.
     */
    public static final OrdinaryItem.Companion Companion= new OrdinaryItem.Companion();

    private final String name;
    private final FileType type;
    private final Uri uri;
    private final String path;
    private final long length;
    private final long time;
    @Nullable
    private final Uri thumbnailUri;

    public OrdinaryItem(@NotNull  String name, @NotNull FileType type, @NotNull Uri uri, @NotNull String path, long length, long time, @Nullable Uri thumbnailUri) {
        super();
        this.name = name;
        this.type = type;
        this.uri = uri;
        this.path = path;
        this.length = length;
        this.time = time;
        this.thumbnailUri = thumbnailUri;
    }

    // thumbnailUri falls back to null when its bit is set in defaultsMask
    public OrdinaryItem(@NotNull String name, @NotNull FileType type, @NotNull Uri uri, @NotNull String path, long length, long time, @Nullable Uri thumbnailUri, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask 0x40 belongs to the seventh parameter, thumbnailUri, which becomes null when that
        // bit is set; other bits have no effect.
        this(name, type, uri, path, length, time, (defaultsMask & 0x40) != 0 ? null : thumbnailUri);
    }

    @Override
    public long getLength() {
        return length;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public String getPath() {
        return path;
    }

    @Nullable
    @Override
    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public long getTime() {
        return time;
    }

    @NotNull
    @Override
    public FileType getType() {
        return type;
    }

    @NotNull
    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Companion {
        /**
         * This marker overload only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion(){

        }

        public final OrdinaryItem dummy(){
            Companion companion = OrdinaryItem.Companion;
            FileType type = FileType.FILE;
            Uri uri = Uri.EMPTY;
            // Uri.EMPTY is checked for null because the constructor declares its uri parameter
            // @NotNull.
            Intrinsics.checkNotNullExpressionValue(uri, "EMPTY");
            // Mask 64 equals 0x40, so the delegating constructor forces thumbnailUri to null
            // regardless of the argument, and the null marker is not read there.
            OrdinaryItem  default_object=   new OrdinaryItem("ERROR", type, uri, "N/A",0L, 0L, null, 64, null);
            return  default_object;
        }
    }
}
