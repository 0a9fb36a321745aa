/*
 * DocumentItem variant that is always flagged private and reports a FileType supplied by the
 * caller instead of deriving it from the directory flag or MIME type; its thumbnail is always
 * null.
 */
package com.zalvatro.storage.data;

import androidx.documentfile.providerX.DocumentFile;

import org.jetbrains.annotations.NotNull;

import media.FileType;

public final class PrivateDocumentItem extends DocumentItem{

    private final boolean isPrivate;
    private final FileType type;

    public PrivateDocumentItem(@NotNull DocumentFile documentFile, @NotNull String displayName, @NotNull FileType inferredType){
        super(documentFile,null,displayName);
        this.isPrivate=true;
        this.type=inferredType;
    }
    @Override

    public boolean isPrivate() {
        return isPrivate;
    }
    @NotNull
    @Override
    public FileType getType() {
        return type;
    }
}
