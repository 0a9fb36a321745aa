/*
 * ContentItem flagged private that also keeps a DocumentFile handle; it is always built with
 * isFavorite false and no thumbnail.
 */
package com.zalvatro.storage.data;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.providerX.DocumentFile;

import media.FileType;

public final class PrivateItem extends ContentItem {

    private final boolean isPrivate;
    /**
     * The backing document that delete acts on, exposed through getFile.
     */
    private final DocumentFile file;

    public PrivateItem(               long id,
                                      @NonNull String bucketId,
                                      @NonNull String relativePath,
                                      @NonNull String name,
                                      @NonNull FileType type,
                                      @NonNull Uri uri,
                                      @NonNull String path,
                                      long length,
                                      long time,
                                      @NonNull DocumentFile file) {

        super( id,
               bucketId,
               relativePath,
               name,
               type,
               uri,
               path,
               length,
               time,
               false,
               null);
        isPrivate=true;
        this.file=file;
    }

    @Override
    public boolean delete() {
        // Deletion works on the DocumentFile rather than the content uri. A document that no
        // longer exists counts as already deleted, so the call returns true without touching
        // storage.
        return (file.exists()) ? file.delete() : true;
    }
    @NonNull
    public final DocumentFile getFile() {
        return file;
    }
    @Override
    public boolean isPrivate() {
        return isPrivate;
    }
}
