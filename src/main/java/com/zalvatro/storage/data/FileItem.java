/*
 * Adapts a java.io.File to MediaItem2. The uri, absolute path, raw file name and display name are
 * fixed at construction. The length, modification time and directory status are read from the file
 * system on each call. getType infers the kind from the file name's extension through Android's
 * MimeTypeMap and falls back to a generic binary MIME type.
 */
package com.zalvatro.storage.data;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.Locale;

import media.MediaItem2;
import media.FileType;

import kotlin.jvm.internal.Intrinsics;

public final class FileItem extends MediaItem2 {

    private final File file;
    /**
     * The raw file name, used for the extension lookup, kept apart from name, which a caller may
     * override.
     */
    private final String fileName;
    private final String name;
    private final Uri    uri;
    private final String path;
    private final Uri thumbnailUri;

    public FileItem(@NotNull File file, @Nullable Uri thumbnailUri, @Nullable String name) {
        this.file = file;
        // A null name falls back to the file's own name.
        this.name= (name!=null) ? name : file.getName();
        this.uri = Uri.fromFile(file);
        this.path = file.getAbsolutePath();
        this.thumbnailUri = thumbnailUri;
        String str = file.getName();
        Intrinsics.checkNotNullExpressionValue(str, "file.name");
        this.fileName = str;
    }

    // arguments whose bit is set in defaultsMask fall back to null
    public FileItem(@NotNull File file, @Nullable Uri thumbnailUri, @Nullable String name, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask value 2 clears thumbnailUri and 4 clears name; for example, mask 4 makes the item
        // show file.getName().
        this(file,
                (defaultsMask & 2) != 0 ? null : thumbnailUri,
                (defaultsMask & 4) != 0 ? null : name);
    }
    @NotNull
    public final File getFile() {
        return this.file;
    }
    @NotNull
    public final String getFileName() {
        return this.fileName;
    }
    /**
     * Read from the file system on each call; java.io.File returns 0 for a file that does not
     * exist.
     */
    public long getLength() {
        return this.file.length();
    }
    @Override
    public String getName() {
        return name;
    }

    public String getPath() {
        return this.path;
    }
    @Nullable
    public Uri getThumbnailUri() {
        return this.thumbnailUri;
    }
    public long getTime() {
        return this.file.lastModified();
    }
    public FileType getType() {
        // A directory returns DIR before any extension lookup.
        if (file.isDirectory()) {
            return FileType.DIR;
        }
        MediaItem2.Creator creator = MediaItem2.CREATOR;
        // The extension is the text after the last dot, lowercased with Locale.ROOT so the result
        // does not depend on the device locale; for example, "Clip.MP4" gives "mp4", and a name
        // with no dot gives an empty string.
        int dot = fileName.lastIndexOf('.');
        String fileExtensionFromUrl = dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mimeTypeFromExtension = fileExtensionFromUrl != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl) : null;
        // When MimeTypeMap has no entry for the extension, application/octet-stream is used before
        // mapping to a FileType.
        if (mimeTypeFromExtension == null) {
            mimeTypeFromExtension = "application/octet-stream";
        }
        return creator.fromMimeType(mimeTypeFromExtension);

    }
    public Uri getUri() {
        return this.uri;
    }
}
