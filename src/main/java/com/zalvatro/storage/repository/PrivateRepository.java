/*
 * Loads items from a private document tree obtained from ArgsStore by walking it breadth-first and
 * turning each non-directory document into a PrivateItem. reload must run before toItem, because
 * reload records the root URI that toItem strips from each parent path. Removing an item deletes
 * the underlying document through PrivateItem.delete.
 */
package com.zalvatro.storage.repository;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.providerX.DocumentFile;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.PrivateItem;

import app.core.ArgsStore;

import app.storage.document.DocumentNameCodec;
import app.storage.document.DocumentUtils;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import media.FileType;
import media.MediaItem2;

import kotlin.text.StringsKt;

public final class PrivateRepository extends BaseContentRepository {
    /**
     * Set by reload from the private root; toItem throws an uninitialized-property exception if it
     * is still null.
     */
    public Uri privateRootUri;

    static {
        new PrivateRepository.Companion();
    }

    @Override
    public void onItemRemoved(MediaItem2 mediaItem2) {
        // Items here are expected to be PrivateItem; any other type fails the cast.
        Intrinsics.checkNotNullParameter(mediaItem2, "item");
        ((PrivateItem)mediaItem2).delete();
    }

    @Override
    public void reload() {
        DocumentFile documentFile;
        ArgsStore i = ArgsStore.getInstance(context);
        // When no private root is returned, reload does nothing and the existing items stay as
        // they are.
        DocumentFile docs = i.getPrivateRoot(false);
        if (docs != null) {
            ArrayList<DocumentFile> foldersToTravers = CollectionsKt.arrayListOf(docs);
            try {
                // Items are cleared only once a root exists; if the traversal later throws, the
                // list keeps whatever was added before the failure and groupItems is not called.
                this.items.clear();
                Uri uri = docs.getUri();
                Intrinsics.checkNotNullExpressionValue(uri, "privateRoot.uri");
                this.privateRootUri = uri;

                while (true) {
                    if (foldersToTravers.isEmpty()) {
                        this.groupItems();
                        return;
                    }
                    // Taking from the front and appending subfolders at the end makes this a
                    // breadth-first walk; e.g. root/a and root/b are listed before root/a/c.
                    Object removeAt = foldersToTravers.remove(0);
                    Intrinsics.checkNotNullExpressionValue(removeAt, "foldersToTravers.removeAt(0)");
                    documentFile = (DocumentFile)removeAt;
                    DocumentFile[] listFiles = documentFile.listFilesX();
                    Intrinsics.checkNotNullExpressionValue(listFiles, "folder.listFilesX()");

                    for (DocumentFile file : listFiles) {
                        if (file.isDirectory()) {
                            foldersToTravers.add(file);
                        } else {
                            this.items.add(this.toItem(file, documentFile));
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("PrivateRepo", Intrinsics.stringPlus("Failed to load private contents: ", e));
            }

        }
    }

    public final ContentItem toItem(DocumentFile file, DocumentFile parent) {
        String tagPath = DocumentNameCodec.decodeName(file);
        // The URI's int hash, widened to long, serves as the item id.
        long hash = file.getUri().hashCode();
        DocumentUtils utils = DocumentUtils.INSTANCE;
        Uri parentUri = parent.getUri();
        Intrinsics.checkNotNullExpressionValue(parentUri, "parent.uri");
        String parentPath = utils.getFilePathFromUri(parentUri);
        String relPath = parent.getUri().getPath();
        Intrinsics.checkNotNull(relPath);
        Uri rootUri = this.privateRootUri;
        if (rootUri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privateRootUri");
            throw null;
        }

        String rootPath = rootUri.getPath();
        Intrinsics.checkNotNull(rootPath);
        // The parent path is cut after the root path and then decoded; e.g. root /tree/r and
        // parent /tree/r/x give /x. If the root path does not occur, substringAfter returns the
        // whole parent path.
        relPath = DocumentNameCodec.decodePath(StringsKt.substringAfter(relPath, rootPath, relPath));
        // The file type is derived from the decoded name.
        FileType type = DocumentNameCodec.typeOf(tagPath);
        Uri uri = file.getUri();
        Intrinsics.checkNotNullExpressionValue(uri, "file.uri");
        Uri fileUri = file.getUri();
        Intrinsics.checkNotNullExpressionValue(fileUri, "file.uri");

        String name = utils.getFilePathFromUri(fileUri);
        long sz = file.length();
        long dt = file.lastModified();
        return new PrivateItem(hash, parentPath, relPath, tagPath, type, uri, name, sz, dt, file);
    }

    public  PrivateRepository(Context context) {
        super(context);
    }

    public static final class Companion {
    }
}
