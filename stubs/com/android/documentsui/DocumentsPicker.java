// Stand-in for the system's document picker (DocumentsUI), which Robolectric lacks: builds the
// result the picker returns for the Storage Access Framework's intents (ACTION_OPEN_DOCUMENT_TREE,
// ACTION_OPEN_DOCUMENT, ACTION_CREATE_DOCUMENT) when the user chooses the given file or folder
// under the root of com.android.externalstorage.ExternalStorageProvider.
package com.android.documentsui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.io.FileNotFoundException;

public final class DocumentsPicker {
    private DocumentsPicker() {
    }

    /**
     * The result data for request: a tree uri for the chosen folder, a document uri for the chosen
     * file, or for ACTION_CREATE_DOCUMENT the uri of a new document named by EXTRA_TITLE made in
     * the chosen folder. The grants are persistable, as the picker gives them.
     */
    public static Intent answer(Context context, Intent request, File chosen) throws FileNotFoundException {
        String docId = ExternalStorageProvider.docIdForFile(chosen);
        String authority = ExternalStorageProvider.AUTHORITY;
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        Uri uri;
        switch (String.valueOf(request.getAction())) {
            case Intent.ACTION_OPEN_DOCUMENT_TREE:
                uri = DocumentsContract.buildTreeDocumentUri(authority, docId);
                flags |= Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
                break;
            case Intent.ACTION_OPEN_DOCUMENT:
            case Intent.ACTION_GET_CONTENT:
                uri = DocumentsContract.buildDocumentUri(authority, docId);
                break;
            case Intent.ACTION_CREATE_DOCUMENT:
                String title = request.getStringExtra(Intent.EXTRA_TITLE);
                uri = DocumentsContract.createDocument(context.getContentResolver(),
                        DocumentsContract.buildDocumentUri(authority, docId),
                        request.getType() != null ? request.getType() : "application/octet-stream",
                        title != null ? title : "Untitled");
                if (uri == null) {
                    throw new FileNotFoundException("Cannot create " + title + " in " + chosen);
                }
                break;
            default:
                throw new IllegalArgumentException("Not a document picker request: " + request);
        }
        return new Intent().setData(uri).addFlags(flags);
    }
}
